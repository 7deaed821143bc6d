/*
 * Sends one print job to a networked printer over the LPD protocol on TCP port 515. sendPrintData
 * first gets the printer address: it either searches by node name through FindDevice or uses the
 * given address directly. It then opens a BrSocket and sends the queue request, the control file
 * header and body, and the data file header, checking the printer's one-byte reply after each step
 * with acknowledge. Finally it streams packets from a PrintableAdapter and reports progress.
 * setCanselFlag, called while a send runs, ends the search and data loops and shortens the socket
 * timeout; the job number and sent-byte count are static and shared by all instances.
 */
package com.obvovan.mfc.brprint.print;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.generic.BrSocket;
import com.obvovan.mfc.brprint.generic.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

public class WriteLPR implements BrEnvironment {

	/**
	 * Static, so one job-number sequence is shared by every instance; sendPrintData advances it
	 * before each job.
	 */
	private static int mJobNumber; // 1..999

	/**
	 * Timeouts passed to FindDevice in the four search phases of sendPrintData: 1000 in the first
	 * phase, 3 in the second and fourth, 100 in the third.
	 */
	protected static final int mnFIRSTIMEOUTTIME = 1000;
	protected static final int mnTHIRDTIMEOUTTIME = 100;
	protected static final int mnSECOND_AND_FOURTHTIMEOUTTIME = 3;
	/**
	 * Caps on the shared attempt counter n in sendPrintData: the first phase runs until n reaches
	 * 5, the later phases until n reaches 10.
	 */
	private static final int mSecondRetryTimeforGetIp = 10;
	private static final int mRetryTimeforGetIp = 5;
	private String mIPAddr;

	/**
	 * Retry counts handed to FindDevice with each search; phases one and three use 3, phases two
	 * and four use 16.
	 */
	private static final int mRetryTimeforGetIpInternal = 3 * 1;
	private static final int mSecondRetryTimeforGetIpInternal = 16 * 1;

	/**
	 * Static; reset to zero at the start of each send and raised by every packet, and progress is
	 * computed from it and mTotalSize.
	 */
	private static long mSendSize;
	private long mTotalSize;

	private boolean mPrintRaw = true;
	/**
	 * getPacket fills this buffer on each pass of the data loop; it also carries the single zero
	 * byte that ends the control file.
	 */
	private byte[] mBuffer = new byte[8192];
	private String mLF = "\n";
	private String mNodeName;
	private boolean mCancelFlag = false;
	private ProgressCallback mCallback;
	private File mDumpFile = new File(BrFolder.mExternalSpoolFolder, "spool.bin");
	/**
	 * False until the socket to the printer has been created in sendPrintData; setCanselFlag
	 * refreshes the ThreadTimeOutCounter only while it is true.
	 */
	private boolean flgCancelTimeOutEnabeled = false;
	private boolean bCantWrittenData = false;

	private BrSocket mBrSocketLpr;

	/**
	 * When true, mIPAddr is used as the printer address and the node-name search is skipped.
	 */
	private boolean mCanDirectlyIdentifyIPAddress = false;

	private static final int mSNMPSearchTimes = 1;

	/**
	 * コンストラクタです。
	 * 
	 * @param ipAddr
	 *            IPアドレス指定(IPv4)
	 * @param nodeName
	 *            ノード名
	 * @param progress
	 *            進捗状況を出力するインタフェース
	 */
	public WriteLPR(String ipAddr, String nodeName, ProgressCallback progress) {
		this(ipAddr, nodeName, progress, false);
	}

	/**
	 * コンストラクタです。
	 * 
	 * @param ipAddr
	 *            IPアドレス指定(IPv4)
	 * @param nodeName
	 *            ノード名
	 * @param progress
	 *            進捗状況を出力するインタフェース
	 * @param canDirectlyIdentifyIPAddress
	 *            IPアドレス指定(IPv4)を直接識別する
	 */
	public WriteLPR(String ipAddr, String nodeName, ProgressCallback progress, boolean canDirectlyIdentifyIPAddress) {
		mNodeName = nodeName;
		mCallback = progress;
		mIPAddr = ipAddr;
		mCanDirectlyIdentifyIPAddress = canDirectlyIdentifyIPAddress;

		// Creating a writer removes any leftover spool.bin in the external spool folder.
		if (mDumpFile.exists()) {
			mDumpFile.delete();
		}
	}

	/**
	 * Reads the printer's reply after a command; a read that returns data whose first byte is not
	 * zero counts as refusal and raises an IOException carrying mes. On any failure, including
	 * that one, the socket is closed and the field nulled before the exception leaves.
	 */
	private void acknowledge(String mes) throws IOException {

		byte[] buf = new byte[1024];
		try {
			if ((mBrSocketLpr.read(buf) > 0) && (buf[0] != (byte) 0x00)) {

				if (mBrSocketLpr != null) {
					mBrSocketLpr.close();
					mBrSocketLpr = null;
				}
				throw new IOException(mes);
			}
		} catch (IOException e) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			throw e;
		}
	}

	/**
	 * Runs mSNMPSearchTimes passes (one) of discoverDevicebyNodeName and returns the first
	 * non-null result, or null; the result is later given to InetAddress.getByName, so it is a
	 * host name or address string.
	 */
	private String searchTargetPrinter(final String pName, final int timeout, final int retryTimeForSearch) {
		FindDevice finder = new FindDevice();
		String prName = null;

		Logger.d("brPrintAndScan", pName);

		for (int i = 0; i < mSNMPSearchTimes; i++) {
			prName = finder.discoverDevicebyNodeName(pName, timeout, retryTimeForSearch);
			if (prName != null) {
				// found
				break;
			}
		}

		return prName;
	}

	public boolean getCanselFlag() {
		return mCancelFlag;
	}

	public boolean getPrintRaw() {
		return mPrintRaw;
	}

	public boolean isCancelTimeOutEnabeled() {
		return flgCancelTimeOutEnabeled;
	}

	/**
	 * 送信処理を行います。
	 * 
	 * @param adp
	 *            印刷データアダプタ
	 * @throws IOException
	 *             通信不可
	 */
	public void sendPrintData(PrintableAdapter adp) throws IOException, InterruptedException {

		// A job cancelled before it starts returns at once, with no callback and no job number
		// used.
		if (mCancelFlag == true) {
			return;
		} else {
			flgCancelTimeOutEnabeled = false;
		}

		InetAddress address = null;
		String prName = null;
		int n = 0;

		// job number

		mJobNumber++;
		// Example: after job 999 the counter becomes 1000, wraps to 1 and is padded below to
		// "001"; job 7 becomes "007".
		if (mJobNumber >= 1000) {
			mJobNumber = 1;
		}
		String strJobNumber = "" + mJobNumber;
		while (3 > strJobNumber.length()) {
			strJobNumber = "0" + strJobNumber;
		}

		// Without a known address the printer is searched in four phases that share the counter n.
		// If nothing is found, phase one runs five searches (n 1 to 5) and phase two five more (n
		// 6 to 10). Since n is then already 10, phases three and four each run their body once,
		// for twelve searches in all. A cancel ends each phase after its current search.
		if (mCanDirectlyIdentifyIPAddress == false) {
			// Search IP Address
			do {

				prName = searchTargetPrinter(mNodeName, mnFIRSTIMEOUTTIME, mRetryTimeforGetIpInternal);

				n++;
			} while ((prName == null) && (n < mRetryTimeforGetIp) && (mCancelFlag == false));

			if ((prName == null) && (mCancelFlag == false)) {
				do {
					prName = searchTargetPrinter(mNodeName, mnSECOND_AND_FOURTHTIMEOUTTIME,
							mSecondRetryTimeforGetIpInternal);

					n++;
				} while ((prName == null) && (n < mSecondRetryTimeforGetIp) && (mCancelFlag == false));
			}

			if ((prName == null) && (mCancelFlag == false)) {
				do {
					prName = searchTargetPrinter(mNodeName, mnTHIRDTIMEOUTTIME, mRetryTimeforGetIpInternal);

					n++;
				} while ((prName == null) && (n < mSecondRetryTimeforGetIp) && (mCancelFlag == false));
			}

			if ((prName == null) && (mCancelFlag == false)) {
				do {
					prName = searchTargetPrinter(mNodeName, mnSECOND_AND_FOURTHTIMEOUTTIME,
							mSecondRetryTimeforGetIpInternal);

					n++;
				} while ((prName == null) && (n < mSecondRetryTimeforGetIp) && (mCancelFlag == false));
			}
		} else {
			prName = mIPAddr;
		}
		address = InetAddress.getByName(prName);

		try {
			// LPD listens on TCP port 515.
			mBrSocketLpr = new BrSocket(address, 515);
		} catch (IOException e1) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			Logger.w("brPrintAndScan", e1.toString());
			throw e1;
		}

		// From here on, a cancel also refreshes the timeout counter.
		flgCancelTimeOutEnabeled = true;

		if ((mBrSocketLpr == null) || (!mBrSocketLpr.isConnected())) {
			Logger.w("brPrintAndScan", "printer not enabled");
			throw new IOException("printer not enabled");
		}

		// Ten-second timeout on this connection until a cancel cuts it to 1.
		mBrSocketLpr.setSoTimeout(10000);

		ThreadTimeOutCounter counter = ThreadTimeOutCounter.getInstance();
		counter.refreshCounter();

		// Byte 2 followed by the queue name asks the printer to receive a job for queue binary_P1.
		String cmd = "\002" + "binary_P1" + mLF;
		try {
			mBrSocketLpr.write(cmd.getBytes(), 0, cmd.length(), false);
		} catch (IOException e1) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			Logger.w("brPrintAndScan", e1.toString());
			throw e1;
		}

        acknowledge("プリンタ接続失敗");

		// host
		cmd = "H" + mNodeName + mLF;

		// user
		cmd += "PAndroid" + mLF;
		// Control file lines: H host, P user, then a print line for data file dfA plus job number
		// plus node name (letter o when mPrintRaw is true, p otherwise), a U line for the same
		// file, and the N document name.
		cmd += (mPrintRaw ? "o" : "p") + "df" + "A" + strJobNumber + mNodeName + mLF;
		cmd += "U" + "df" + "A" + strJobNumber + mNodeName + mLF;
		cmd += "N" + adp.getDocumentName() + mLF;

		// job open
		counter.refreshCounter();
		// The control-file header must carry the exact byte length of cmd, so the encoded bytes
		// are counted rather than the chars.
		String cmd1 = "\002" + cmd.getBytes().length + " cf" + "A" + strJobNumber + mNodeName + mLF;
		// 制御キューブロック
		try {
			mBrSocketLpr.write(cmd1.getBytes(), 0, cmd1.getBytes().length, false);
		} catch (IOException e1) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			Logger.w("brPrintAndScan", e1.toString());
			throw e1;
		}

		acknowledge("制御ブロックヘッダ送出失敗");

		counter.refreshCounter();

		try {
			mBrSocketLpr.write(cmd.getBytes(), 0, cmd.getBytes().length, false);
		} catch (IOException e1) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			Logger.w("brPrintAndScan", e1.toString());
			throw e1;
		}

		counter.refreshCounter();

		// write job open
		mBuffer[0] = 0;
		try {
			// A single zero byte after the control file body marks its end; the printer then
			// acknowledges the whole control file.
			mBrSocketLpr.write(mBuffer, 0, 1, false);
		} catch (IOException e1) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			Logger.w("brPrintAndScan", e1.toString());
			throw e1;
		}

		acknowledge("制御ブロック送出失敗");

		counter.refreshCounter();

		// job mes
		counter.refreshCounter();
		// Byte 3, the data size from the adapter and the data file name announce the data file
		// before its bytes are streamed.
		cmd = "\003" + adp.getTotalSize() + " df" + "A" + strJobNumber + mNodeName + mLF;
		try {
			mBrSocketLpr.write(cmd.getBytes(), 0, cmd.getBytes().length, false);
		} catch (IOException e1) {
			if (mBrSocketLpr != null) {
				mBrSocketLpr.close();
				mBrSocketLpr = null;
			}
			Logger.w("brPrintAndScan", e1.toString());
			throw e1;
		}

		acknowledge("印刷設定コマンド送出失敗");

		// data send
		mSendSize = 0;
		mTotalSize = adp.getTotalSize();
		int r;
		while (true) {

			counter.refreshCounter();
			r = adp.getPacket(mBuffer);
			// A count of zero or less from getPacket ends the data.
			if (r <= 0) {
				break;
			}

			try {

				counter.refreshCounter();

				int s = 0;
				do {
                    // A negative return from write pulls s below zero; it is reset so the next
                    // attempt starts again from the buffer's start.
                    if (s < 0) {
						s = 0;
					}
					if (!android.os.Build.VERSION.RELEASE.equals("1.6")) {
						s += mBrSocketLpr.write(mBuffer, s, r, true);
					} else {
						s += mBrSocketLpr.write(mBuffer, s, r, true);
					}

					if (s < r) {
						counter.refreshCounter();
					}

				} while ((s < r) && (mCancelFlag == false));

				// The whole packet length is counted even when a cancel cut the write short.
				mSendSize += r;

				// Stop Data Transmit when Cansel Button was pressed
				if (mCancelFlag == true && s < r) {
					// A cancel that interrupts a packet stops the loop; the socket is then closed
					// and onBrCompleted is still called.
					break;
				}

				if (mCancelFlag == false) {
					// Progress runs from 1 to 100: with a 32768-byte job, after the first
					// 8192-byte packet it is 8192 * 99 / 32768 + 1 = 25, and after the last it is
					// 99 + 1 = 100.
					mCallback.onBrProgressChanged((int) ((mSendSize * 99) / mTotalSize + 1));
				}

			} catch (IOException e1) {
				if (mBrSocketLpr != null) {
					mBrSocketLpr.close();
					mBrSocketLpr = null;
				}
				Logger.w("brPrintAndScan", e1.toString());
				throw e1;
			} catch (Exception e) {
				Logger.w("brPrintAndScan", e.toString());
			}

		}

		counter.refreshCounter();

		// Closes the connection after the last packet; every IOException path above has already
		// closed it.
		if (mBrSocketLpr != null) {
			mBrSocketLpr.close();
			mBrSocketLpr = null;
		}

		if (bCantWrittenData == true) {
			Logger.w("brPrintAndScan", "printer data cannot be written");
			throw new IOException("printer data cannot be written");
		}

		mCallback.onBrCompleted();
	}

	/**
	 * Records the cancel checked by the search and data loops and sets the open socket's timeout
	 * to 1, so the exchange in progress ends quickly.
	 */
	public void setCanselFlag(boolean flg) {
		this.mCancelFlag = flg;

		if (android.os.Build.VERSION.RELEASE.equals("1.6")) {
			// 1.6
			if (mBrSocketLpr != null) {
				mBrSocketLpr.setSoTimeout(1);
			}

		} else {
			// 2.0 or leter
			if (mBrSocketLpr != null) {
				mBrSocketLpr.setSoTimeout(1);
			}
		}

		if (flgCancelTimeOutEnabeled == true) {
			ThreadTimeOutCounter counter = ThreadTimeOutCounter.getInstance();
			counter.refreshCounter();
		}

	}

	/**
	 * Takes effect on the next sendPrintData, where it selects the print-line letter in the
	 * control file.
	 */
	public void setPrintRaw(boolean flg) {
		this.mPrintRaw = flg;
	}
}
