/*
 * Holds the four-byte header of a device-info reply: a 16-bit ID, a size byte and a protocol byte
 * whose values follow the MFCPROTCOL constants, which MfcDeviceInfo.setMfcDeviceInfo compares its
 * protocol argument against.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcDeviceHead {
	
	public static final int MFCDeviceHeadSize = 4;
	public static final short MFCDEVICEINFOID = (short)0xC1;

	public static final byte MFCPROTCOL1998 = 0;
	public static final byte MFCPROTCOL2000 = 1;
	public static final byte MFCPROTCOL2001 = 2;
	public static final byte MFCPROTCOL2003 = 3;
	public static final byte MFCPROTCOL2005 = 4;
	public static final byte MFCPROTCOL2007 = 5;
	public static final byte MFCPROTCOL2008 = 6;
	public static final byte MFCPROTCOL2010 = 7;
	public static final byte MFCPROTCOL2011 = 8;
	public static final byte MFCPROTCOL2012 = 9;
	public static final byte MFCPROTCOL2013 = 10;

	short wDeviceInfoID;
	byte nInfoSize;
	byte nProtcolType;

	void InitMfcDeviceHead() {
		wDeviceInfoID = 0;
		nInfoSize = 0;
		// Before any header is parsed, the protocol defaults to MFCPROTCOL2005 (4).
		nProtcolType = MFCPROTCOL2005;
	}

	public short getDeviceInfoID() { return wDeviceInfoID; }
	public byte getnInfoSize() { return nInfoSize; }
	public byte getnProtcolType() { return nProtcolType; }

	public void setMfcDeviceHead(byte[] pNvData, int nSize) {
		// The test is strictly greater than 4, so a buffer of exactly four bytes leaves all three
		// fields at their previous values.
		if (nSize > MFCDeviceHeadSize) {
			// The two-byte ID is read low byte first, masking each byte so none sign-extends
			// into the short.
			wDeviceInfoID = (short)((pNvData[0] & 0xFF) | ((pNvData[1] & 0xFF) << 8));
			nInfoSize = pNvData[2];
			nProtcolType = pNvData[3];
		}
	}
}
