/*
 * Wraps a NetTransScan connection for scanning: it opens and closes the connection, and it passes
 * reads and writes through only while m_bOpened is set. InitializeScanDeviceAccess prepares the
 * transport and stores the device name and DeviceProp. OpenDevice then sets m_bOpened, and each
 * read or write checks that flag, returning 0 or false when it is clear. Open, close, the writes
 * and ReadDeviceCommand log transport exceptions and turn them into false or 0, while
 * ReadDeviceData and ReadCmdResult let IOException reach the caller. ReadFixedData and both
 * ReadCmdResult forms loop over ReadDeviceData until enough bytes arrive or a time limit passes.
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

import java.io.IOException;
import java.net.UnknownHostException;

public class ScanDevAccs {
	public ScanDevAccs() {
		m_cNetTransScan = new NetTransScan();

		m_bOpened = false;

		m_szStiDeviceName = new String();

		m_RxBuffer = null;

		m_nRxBuffSize = 0;
	}

	@SuppressWarnings("unused")
	public int GetDeviceLastError() {
		return 0;
	}

	@SuppressWarnings("unused")
	public void LoadDeviceAccessDll() {
	}

	@SuppressWarnings("unused")
	public void GetDeviceAccessParam() {
	}

	@SuppressWarnings("unused")
	public boolean CreateScannerDevice() {
		return false;
	}

	@SuppressWarnings("unused")
	public void FreeDeviceAccessDll() {
	}

	public void FreeDeviceAccessDllProc() {
		FreeDeviceAccessDll();
	}

	@SuppressWarnings("unused")
	public boolean InitializeScanDeviceAccess(String szStiDeviceName,
			DeviceProp pDeviceProp) {
		// The transport is initialized before either argument is checked, so this step runs even
		// when the call then returns false.
		m_cNetTransScan.InitNetTransForScan();

		if (pDeviceProp == null) {
			return false;
		}

		// pDeviceProp is stored before the name is checked, so a null name still leaves it set.
		m_cDeviceProp = pDeviceProp;

		if (szStiDeviceName == null) {
			return false;
		}
		m_szStiDeviceName = szStiDeviceName;

		return true;
	}

	/**
	 * The size is doubled, so a request of 100 gives 200 bytes. A second call while a buffer is
	 * held returns null, and a third call allocates again.
	 */
	public byte[] AllocReceiveBuffer(long iBufferSize) {
		// Allocates when empty; an existing buffer is dropped and null is returned
		if (m_RxBuffer == null) {

			m_RxBuffer = new byte[(int)iBufferSize * 2];
		} else {
			m_RxBuffer = null;
		}

		return m_RxBuffer;
	}

	public byte[] AllocReceiveBuffer() {
		// m_nRxBuffSize is doubled here and again in the overload, so a size of 100 gives 400
		// bytes. At its initial 0 the result is an empty, non-null array.
		return AllocReceiveBuffer(m_nRxBuffSize * 2);
	}

	@SuppressWarnings("unused")
	public void FreeReceiveBuffer() {
	}

	public boolean OpenDevice(DeviceConnectionInfo bcInfo, boolean bTest) {
		// An open connection is closed first, so each call starts a fresh connection.
		if (m_bOpened) {
			CloseDevice();
		}

		String strResult;
		boolean bResult;
		try {
			bResult = m_cNetTransScan.OpenScanBrDeviceViaNet(bcInfo, bTest);
		} catch (UnknownHostException e) {
			strResult = e.toString();
			Logger.w("brPrintAndScan", strResult);
			bResult = false;
		} catch(Exception e) {
			strResult = e.toString();
			Logger.w("brPrintAndScan", strResult);
			bResult = false;
		}

		// m_bOpened follows only the transport result, and any exception clears it.
		if (bResult) {
			m_bOpened = true;
			strResult = "Success to connect Brother Device\n";
		} else {
			m_bOpened = false;
			strResult = "##### Device Open Error! #####";
		}

		Logger.d("brPrintAndScan", strResult);

		return m_bOpened;
	}

	public boolean IsDeviceOpened() {
		return m_bOpened;
	}

	public void CloseDevice() {
		// m_bOpened is cleared even when the close throws, so a failed close still counts as
		// closed.
		if (m_bOpened) {
			String strResult;
			try {
				m_cNetTransScan.CloseScanBrDeviceViaNet();
			} catch (UnknownHostException e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			} catch(Exception e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			}
			m_bOpened = false;
		}
	}

	/**
	 * Returns 0 when the device is not open or the write throws; otherwise it returns the
	 * transport's count.
	 */
	public int WriteDeviceCommand(byte[] pData, int nLen) {
		int nResult = 0;
		String strResult;

		if (m_bOpened) {
			try {
				nResult = m_cNetTransScan.WriteScanBrDeviceCommandViaNet(pData,
						nLen);
			} catch (UnknownHostException e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			} catch(Exception e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			}
		}
		return nResult;
	}

	/**
	 * nLen is not passed to the transport. Returns 0 when the device is closed or the read throws.
	 */
	@SuppressWarnings("unused")
	public int ReadDeviceCommand(byte[] pData, int nLen) {
		int nResult = 0;
		String strResult;

		if (m_bOpened) {
			try {
				nResult = m_cNetTransScan.ReadScanBrDeviceCommandViaNet(pData);
			} catch (UnknownHostException e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			} catch(Exception e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			}
		}
		return nResult;
	}

	/**
	 * Uses the same transport write as WriteDeviceCommand, with the same 0 result when closed or
	 * on an exception.
	 */
	@SuppressWarnings("unused")
	public int WriteDeviceData(byte[] pData, int nLen) {
		int nResult = 0;
		String strResult;

		if (m_bOpened) {
			try {
				nResult = m_cNetTransScan.WriteScanBrDeviceCommandViaNet(pData,
						nLen);
			} catch (UnknownHostException e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			} catch(Exception e) {
				strResult = e.toString();
				Logger.w("brPrintAndScan", strResult);
			}
		}
		return nResult;
	}

	public int ReadDeviceData(byte[] pData) throws IOException {
		return ReadDeviceScanData(pData);
	}

	/**
	 * Unlike the command paths, this does not catch an IOException from the transport, so it
	 * reaches the caller.
	 */
	public int ReadDeviceScanData(byte[] pData) throws IOException {
		int nResult = 0;

		if (m_bOpened) {
			nResult = m_cNetTransScan.ReadDeviceData(pData);
		}

		return nResult;
	}

	public boolean ReadFixedData(byte[] pData, short iSize, long tTimeout) {
		if (m_bOpened) {
			// Reads until iSize bytes are stored in pData, or returns false once tTimeout, an
			// absolute millisecond time, has passed.
			int nRead = 0;
			while (nRead < iSize) {
				if (System.currentTimeMillis() > tTimeout) {
					return false;
				}
				// Each pass asks only for the bytes still missing: with iSize 8 and a first read
				// of 5, the next buffer holds 3. Reads of 0 keep the loop going until the
				// deadline.
				byte[] buf = new byte[iSize - nRead];
				int n;
				try {
					n = ReadDeviceData(buf);
				} catch (IOException e) {
					Logger.w("brPrintAndScan", e.toString());
					return false;
				}
				if (n > 0) {
					System.arraycopy(buf, 0, pData, nRead, n);
					nRead += n;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * tTimeout here is a duration added to the current time, not an absolute time as in
	 * ReadFixedData. Returns the first byte of the first non-empty read as 0 to 255 (0x80 gives
	 * 128), or 0 when the device is closed or time runs out.
	 */
	public int ReadCmdResult(long tTimeout) throws IOException {
		boolean bReadOK = false;
		int iReadSize;
		byte[] ch = new byte[256];
		int iResult = 0;

		if (m_bOpened == false) {
			return 0;
		}

		long tTimerLimit = System.currentTimeMillis() + tTimeout;

		do {
			if (System.currentTimeMillis() > tTimerLimit) {

				return iResult;
			}

			iReadSize = ReadDeviceData(ch);
			if (iReadSize > 0) {
				iResult = ch[0] & 0xff;
				bReadOK = true;
			}
		} while (!bReadOK);

		return iResult;

	}

	/**
	 * Adds each read size to iResult until it reaches the size taken from the first block. Each
	 * read overwrites pData from index 0, so only the last block stays in it. On timeout the count
	 * so far is returned.
	 */
	public int ReadCmdResult(byte[] pData, long tTimeout, int nUnsignedSize)
			throws IOException {
		boolean bReadOK = false;
		int iReadSize;
		int iResult = 0;
		int uint16Size;
		int uint32Size = 0;
		boolean c_bFirstTime = true;

		if (m_bOpened == false) {
			return 0;
		}
		if (pData == null) {
			return 0;
		}

		long tTimerLimit = System.currentTimeMillis() + tTimeout;

		do {
			if (System.currentTimeMillis() > tTimerLimit) {

				return iResult;
			}

			iReadSize = ReadDeviceData(pData);

			if (iReadSize > 0) {
				iResult += iReadSize;
				if (c_bFirstTime) {
					c_bFirstTime = false;

					// Expected total size is taken from the header of the first block
					if (nUnsignedSize > 0 && pData[0] >= 0) {

						uint16Size = (short) (pData[1]);

						uint32Size = uint16Size;
					} else {
						uint32Size = (short) (pData[1]);

						uint16Size = (short) pData[2] << 16;

						uint32Size += uint16Size;
					}
				}

				if ((char) pData[1] < 0 || iResult >= uint32Size) {
					bReadOK = true;
				}
			}
		} while (!bReadOK);

		return iResult;
	}

	@SuppressWarnings("unused")
	public void SetCancel(boolean bCancel) {
		m_cNetTransScan.SetCancel(bCancel);
	}

	DeviceProp m_cDeviceProp;

	String m_szStiDeviceName;

	/**
	 * AllocReceiveBuffer switches this between an array and null on each call.
	 */
	byte[] m_RxBuffer;

	NetTransScan m_cNetTransScan;

	/**
	 * Set only by a successful OpenDevice and cleared by CloseDevice or a failed open; each read
	 * and write checks it.
	 */
	boolean m_bOpened;

	/**
	 * Starts at 0 and sets the size used by the no-argument AllocReceiveBuffer.
	 */
	int m_nRxBuffSize;
}
