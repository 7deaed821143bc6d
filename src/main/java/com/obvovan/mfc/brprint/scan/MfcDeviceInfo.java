/*
 * Decodes a device-info reply into scanner capability fields and exposes them through package
 * getters. setMfcDeviceInfo reads the buffer in tiers. Each block of fields is filled only when
 * nSize reaches that block's last index. The later blocks also require a high enough protocol
 * number from the caller. Anything a tier skips keeps whatever InitMfcDeviceInfo,
 * CopyMfcDeviceInfo or an earlier parse left there. Single bytes are stored raw, and multi-byte
 * values are assembled low byte first.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcDeviceInfo {
	public static final int MFCVIDEONONE = 0xFF;
	public static final int MFCVIDEONTSC = 0x01;
	public static final int MFCVIDEOPAL = 0x02;
	public static final int MFCVIDEOSECAM = 0x03;

	public static final int MFCHARDNTSC = 0x01;
	public static final int MFCHARDPAL = 0x81;
	public static final int MFCHARDLEX = 0x02;

	public static final int MFCCT_NOTNEED = 0x00;
	public static final int MFCCT_FIRSTTIME = 0x01;
	public static final int MFCCT_FIRSTPAGE = 0x02;
	public static final int MFCCT_ALLPAGE = 0x03;

	
	/**
	 * BIT_EDGEINFORMATION is BIT_Edge and BIT_AutoScan together; the flag getters below mask
	 * bySpecialScanSupportEdgeAutoScan with these values.
	 */
	public static final byte BIT_Edge	= 0x01;//If you need Edge Info
	public static final byte BIT_AutoScan = 0x02;//If you need AutoScan Info
	public static final byte BIT_EDGEINFORMATION = 0x03;

	/**
	 * All four corner-type groups share the codes 1 to 3, so FB and ADF corner bytes are compared
	 * against the same numbers.
	 */
	public static final int QComanndResponse_CornerTypeFBHeghtLeft = 0x01;
	public static final int QComanndResponse_CornerTypeFBHeightCenter = 0x02;
	public static final int QComanndResponse_CornerTypeFBHeightRIght = 0x03;

	public static final int QComanndResponse_CornerTypeFBWidthLeft = 0x01;
	public static final int QComanndResponse_CornerTypeFBWidthCenter = 0x02;
	public static final int QComanndResponse_CornerTypeFBWidthRight = 0x03;

	public static final int QComanndResponse_CornerTypeADFHeightLeft = 0x01;
	public static final int QComanndResponse_CornerTypeADFHeightCenter = 0x02;
	public static final int QComanndResponse_CornerTypeADFHeightRight = 0x03;

	public static final int QComanndResponse_CornerTypeADFWidthLeft = 0x01;
	public static final int QComanndResponse_CornerTypeADFWidthCenter = 0x02;
	public static final int QComanndResponse_CornerTypeADFWidthRight = 0x03;

	public static final int MFCDeviceIInfoSizeOriginal = 12;
	public static final int MFCDeviceIInfoSizeBefore2005 = 20;
	public static final int MFCDeviceIInfoSizeBefore2007 = 22;

	/* QCommand_DeviceInfo */
	byte nVideoSignalType;
	byte nColorType;
	short nVideoNtscSignal;
	short nVideoPalSignal;
	short nVideoSecamSignal;

	byte nHardwareType;
	byte nHardwareVersion;
    byte nMainScanDpi;
	byte nPaperSizeMax;
	byte nCornerTypeFBWidth;
	byte nCornerTypeFBHeight;
	byte nCornerTypeADFWidth;
	byte nCornerTypeADFHeight;
	byte bySpecialScanSupportEdgeAutoScan;
	byte bySupportSpecialLongPaper;
	byte bySupportCheckMultiPaperFeed;
	byte bySupportCareerSheet;
	byte bySupportCheckEdgeTop;
	byte bySupportCheckEdgeBottom;
	byte bySupportCheckEdgeLeft;
	byte bySupportCheckEdgeRight;
	int mFBMaxWidth;
	int mFBMaxHeight;
	int mADFSimplexMaxWidth;
	int mADFSimplexMaxHeight;
	int mADFDuplexMaxWidth;
	int mADFDuplexMaxHeight;
	int mADFSimplexMinWidth;
	int mADFSimplexMinHeight;
	int mADFDuplexMinWidth;
	int mADFDuplexMinHeight;
	int mWhiteSpaceWidth;
	int mWhiteSpaceHeight;
	byte mIsADFFastMode;
	byte mCardSlotWidthPosition;
	byte mCardSlotHeightPosition;




	/**
	 * Resets only the video, hardware, paper-size, corner and edge/auto-scan fields; the
	 * long-paper, edge-check, size and card-slot fields keep their values. Corners default to
	 * width center (2) and height left (1).
	 */
	void InitMfcDeviceInfo() {
		nVideoSignalType = 0;
		nColorType = 0;
		nVideoNtscSignal = 0;
		nVideoPalSignal = 0;
		nVideoSecamSignal = 0;

		nHardwareType = 0;
		nHardwareVersion = 0;
        nMainScanDpi = 0;

		nPaperSizeMax = 0;
		nCornerTypeFBWidth = QComanndResponse_CornerTypeFBWidthCenter;
		nCornerTypeFBHeight = QComanndResponse_CornerTypeFBHeghtLeft;
		nCornerTypeADFWidth = QComanndResponse_CornerTypeADFWidthCenter;
		nCornerTypeADFHeight = QComanndResponse_CornerTypeADFHeightLeft;
		
		bySpecialScanSupportEdgeAutoScan = 0;
	}

	/**
	 * Copies every field of src into this object, as a struct assignment would.
	 */
	void CopyMfcDeviceInfo(MfcDeviceInfo src) {
		nVideoSignalType = src.nVideoSignalType;
		nColorType = src.nColorType;
		nVideoNtscSignal = src.nVideoNtscSignal;
		nVideoPalSignal = src.nVideoPalSignal;
		nVideoSecamSignal = src.nVideoSecamSignal;
		nHardwareType = src.nHardwareType;
		nHardwareVersion = src.nHardwareVersion;
		nMainScanDpi = src.nMainScanDpi;
		nPaperSizeMax = src.nPaperSizeMax;
		nCornerTypeFBWidth = src.nCornerTypeFBWidth;
		nCornerTypeFBHeight = src.nCornerTypeFBHeight;
		nCornerTypeADFWidth = src.nCornerTypeADFWidth;
		nCornerTypeADFHeight = src.nCornerTypeADFHeight;
		bySpecialScanSupportEdgeAutoScan = src.bySpecialScanSupportEdgeAutoScan;
		bySupportSpecialLongPaper = src.bySupportSpecialLongPaper;
		bySupportCheckMultiPaperFeed = src.bySupportCheckMultiPaperFeed;
		bySupportCareerSheet = src.bySupportCareerSheet;
		bySupportCheckEdgeTop = src.bySupportCheckEdgeTop;
		bySupportCheckEdgeBottom = src.bySupportCheckEdgeBottom;
		bySupportCheckEdgeLeft = src.bySupportCheckEdgeLeft;
		bySupportCheckEdgeRight = src.bySupportCheckEdgeRight;
		mFBMaxWidth = src.mFBMaxWidth;
		mFBMaxHeight = src.mFBMaxHeight;
		mADFSimplexMaxWidth = src.mADFSimplexMaxWidth;
		mADFSimplexMaxHeight = src.mADFSimplexMaxHeight;
		mADFDuplexMaxWidth = src.mADFDuplexMaxWidth;
		mADFDuplexMaxHeight = src.mADFDuplexMaxHeight;
		mADFSimplexMinWidth = src.mADFSimplexMinWidth;
		mADFSimplexMinHeight = src.mADFSimplexMinHeight;
		mADFDuplexMinWidth = src.mADFDuplexMinWidth;
		mADFDuplexMinHeight = src.mADFDuplexMinHeight;
		mWhiteSpaceWidth = src.mWhiteSpaceWidth;
		mWhiteSpaceHeight = src.mWhiteSpaceHeight;
		mIsADFFastMode = src.mIsADFFastMode;
		mCardSlotWidthPosition = src.mCardSlotWidthPosition;
		mCardSlotHeightPosition = src.mCardSlotHeightPosition;
	}

    byte getColorType() { return nColorType; }
    byte getCornerTypeADFHeight() { return nCornerTypeADFHeight; }
    byte getCornerTypeADFWidth() { return nCornerTypeADFWidth; }
    byte getCornerTypeFBHeight() { return nCornerTypeFBHeight; }
    byte getCornerTypeFBWidth() { return nCornerTypeFBWidth; }
    byte getHardwareType() { return nHardwareType; }
    byte getHardwareVersion() { return nHardwareVersion; }
    byte getMainScanDpi() { return nMainScanDpi; }
    byte getPaperSizeMax() { return nPaperSizeMax; }
    /**
     * Returns the edge bit itself as 0 or 1 rather than a boolean.
     */
    byte getSpecialScanSupportEdge() {
        return (byte)(bySpecialScanSupportEdgeAutoScan & BIT_Edge);
    }
    boolean getSpecialScanSupportAutoScan() {
        return (bySpecialScanSupportEdgeAutoScan & BIT_AutoScan) == BIT_AutoScan;
    }
    /**
     * True only when both bits are set: a flags byte of 0x03 or 0x07 passes, 0x01 or 0x02 does
     * not.
     */
    boolean getSupportEdgeInformation() {
        return (bySpecialScanSupportEdgeAutoScan & BIT_EDGEINFORMATION) == BIT_EDGEINFORMATION;
    }
    short getVideoNtscSignal() { return nVideoNtscSignal; }
    short getVideoPalSignal() { return nVideoPalSignal; }
    short getVideoSecamSignal() { return nVideoSecamSignal; }
    byte getVideoSignalType() { return nVideoSignalType; }

    /**
     * nSize is the count of valid bytes, and pNvData must hold at least that many, since each tier
     * indexes up to its threshold minus one. Indices 0 to 3 are not read here.
     */
    public void setMfcDeviceInfo(byte[] pNvData, int nSize, int nProtocol) {
		// Twenty bytes reach index 19, so this block covers offsets 4 to 19 and is skipped
		// entirely for shorter replies.
		if (nSize >= MFCDeviceIInfoSizeBefore2005) {

            nVideoSignalType = pNvData[4];
            nColorType = pNvData[5];
            /* 6,7 */
            nVideoNtscSignal = (short)(pNvData[6] & 0xff);
            // Shifting before masking keeps only bits 8 to 15 of the sign-extended int. For
            // example, 0x34 at index 6 and 0x12 at index 7 give 0x1234, and a high byte of 0x80 or
            // more yields a negative short.
            nVideoNtscSignal |= (short)(pNvData[7] << 8 & 0xff00);

            /* 8,9 */
            nVideoPalSignal = (short)(pNvData[8] & 0xff);
            nVideoPalSignal |= (short)(pNvData[9] << 8 & 0xff00);

            /* 10,11 */
            nVideoSecamSignal = (short)(pNvData[10] & 0xff);
            nVideoSecamSignal |= (short)(pNvData[11] << 8 & 0xff00);

            /* 12-19 */
            nHardwareType = pNvData[12];
            nHardwareVersion = pNvData[13];
            nMainScanDpi = pNvData[14];
            nPaperSizeMax = pNvData[15];
            nCornerTypeFBWidth = pNvData[16];
            nCornerTypeFBHeight = pNvData[17];
            nCornerTypeADFWidth = pNvData[18];
            nCornerTypeADFHeight = pNvData[19];
        }

		// Index 20 needs 21 bytes and is read only when nProtocol exceeds MFCPROTCOL2007 (5), that
		// is, 6 or higher.
		if (nSize >= (MFCDeviceIInfoSizeBefore2005 + 1)) {
            if (nProtocol > MfcDeviceHead.MFCPROTCOL2007) {
                bySpecialScanSupportEdgeAutoScan = pNvData[20];
            }
        }
		// Needs 28 bytes to reach index 27; shorter replies leave these flags at their prior
		// values.
		if (nSize >= 28) {
			// Only protocol values above MFCPROTCOL2012 (9) take these seven flag bytes at indices
			// 21 to 27.
			if (nProtocol > MfcDeviceHead.MFCPROTCOL2012)
			{
				bySupportSpecialLongPaper = pNvData[21];
				bySupportCheckMultiPaperFeed = pNvData[22];
				bySupportCareerSheet = pNvData[23];
				bySupportCheckEdgeTop = pNvData[24];
				bySupportCheckEdgeBottom = pNvData[25];
				bySupportCheckEdgeLeft = pNvData[26];
				bySupportCheckEdgeRight = pNvData[27];
			}
		}

		// The block ends at index 56, so it needs 57 bytes and a protocol above 10
		// (MFCPROTCOL2013); indices 28 and 29 are not read. Each value is the odd-index byte
		// shifted left 8, ORed with the even-index byte. For example, 0x58 at 30 and 0x02 at 31
		// give mFBMaxWidth 0x0258, which is 600. The int masks keep every result within 0 to
		// 65535.
		if (nSize >= 57 && nProtocol > 10) {

			/* 16-bit little-endian values */

			/* From 30 */
			mFBMaxWidth = ((((int)pNvData[31])&0xFF) << 8) | (((int)pNvData[30])&0xFF);
			/* From 32 */
			mFBMaxHeight = ((((int)pNvData[33])&0xFF) << 8) | (((int)pNvData[32])&0xFF);

			/* From 34 */
			mADFSimplexMaxWidth = ((((int)pNvData[35])&0xFF) << 8) | (((int)pNvData[34])&0xFF);
			/* From 36 */
			mADFSimplexMaxHeight = ((((int)pNvData[37])&0xFF) << 8) | (((int)pNvData[36])&0xFF);

			/* From 38 */
			mADFDuplexMaxWidth = ((((int)pNvData[39])&0xFF) << 8) | (((int)pNvData[38])&0xFF);
			/* From 40 */
			mADFDuplexMaxHeight = ((((int)pNvData[41])&0xFF) << 8) | (((int)pNvData[40])&0xFF);

			/* From 42 */
			mADFSimplexMinWidth = ((((int)pNvData[43])&0xFF) << 8) | (((int)pNvData[42])&0xFF);
			/* From 44 */
			mADFSimplexMinHeight = ((((int)pNvData[45])&0xFF) << 8) | (((int)pNvData[44])&0xFF);

			/* From 46 */
			mADFDuplexMinWidth = ((((int)pNvData[47])&0xFF) << 8) | (((int)pNvData[46])&0xFF);
			/* From 48 */
			mADFDuplexMinHeight = ((((int)pNvData[49])&0xFF) << 8) | (((int)pNvData[48])&0xFF);

			/* From 50 */
			mWhiteSpaceWidth = ((((int)pNvData[51])&0xFF) << 8) | (((int)pNvData[50])&0xFF);
			/* From 52 */
			mWhiteSpaceHeight = ((((int)pNvData[53])&0xFF) << 8) | (((int)pNvData[52])&0xFF);

			/* 54 */
			mIsADFFastMode = pNvData[54];

			/* 55 */
			mCardSlotWidthPosition = pNvData[55];

			/* 56 */
			mCardSlotHeightPosition = pNvData[56];
		}



	}
}
