/*
 * Groups a DeviceProp, a ScanDevAccs, an MfcScnrCmd and an MfcScnrProp behind one object and
 * forwards scan requests to them. InitializeScanDeviceIf sets them up in dependency order, passing
 * the earlier objects to the later ones, and stops at the first that fails. OpenDevice opens the
 * connection through ScanDevAccs and returns its receive buffer. CloseDevice and QueryDeviceInfo
 * also update m_bOpenedDevice, a flag kept apart from the access object's own open flag. Most
 * other methods pass straight through to one of the four objects.
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

import java.io.IOException;

public class ScanDevIf {
	/**
	 * The fields have no initializers, so each null check passes and every instance builds its own
	 * four objects.
	 */
	public ScanDevIf() {

		if (m_cDeviceProp == null) {
			m_cDeviceProp = new DeviceProp();
		}
		if (m_cScnDevAcs == null) {
			m_cScnDevAcs = new ScanDevAccs();
		}
		if (m_cScannerCmd == null) {
			m_cScannerCmd = new MfcScnrCmd();
		}
		if (m_cScannerProp == null) {
			m_cScannerProp = new MfcScnrProp();
		}
		m_bOpenedDevice = false;
	}

	/**
	 * Returns a new, separate instance that shares nothing with this one.
	 */
	public ScanDevIf CreateScanDeviceIfClass() {
		ScanDevIf pScanDevIfClass = new ScanDevIf();

		return pScanDevIfClass;
	}

	@SuppressWarnings("unused")
	private void FreeScanDevIfClasses() {

		MfcScnrProp pMfcScnrPrp = this.m_cScannerProp;
		MfcScnrCmd pMfcScnrCmd = this.m_cScannerCmd;
		ScanDevAccs pScnDevAcs = this.m_cScnDevAcs;
		DeviceProp pDeviceProp = this.m_cDeviceProp;

	}

	public void FreeDeviceIfDllProc() {
		FreeScanDevIfClasses();
	}

	public boolean CreateScannerDevice() {
		return m_cScnDevAcs.CreateScannerDevice();
	}

	/**
	 * Order matters: ScanDevAccs needs the initialized DeviceProp, MfcScnrCmd needs both, and
	 * MfcScnrProp needs all three. A false from any step is returned at once and the later steps
	 * are skipped.
	 */
	private boolean InitializeScanDevIfClasses(String szStiDeviceName) {
		boolean bInitialized;

		bInitialized = m_cDeviceProp.InitializeScanDeviceProperty();
		if (bInitialized) {
			Logger.d("brPrintAndScan", "Initialize DeviceProp Class completed.");
		} else {
			return bInitialized;
		}

		bInitialized = m_cScnDevAcs.InitializeScanDeviceAccess(
				szStiDeviceName, m_cDeviceProp);
		if (bInitialized) {
			Logger.d("brPrintAndScan", "Initialize ScnDevAcs Class completed.");
		} else {
			return bInitialized;
		}

		bInitialized = m_cScannerCmd.InitializeScannerCmdClass(m_cScnDevAcs,
				m_cDeviceProp);
		if (bInitialized) {
			Logger.d("brPrintAndScan", "Initialize ScannerCmd Class completed.");
		} else {
			return bInitialized;
		}

		bInitialized = m_cScannerProp.InitializeScannerProperties(
				m_cDeviceProp, m_cScnDevAcs, m_cScannerCmd);
		if (bInitialized) {
			Logger.d("brPrintAndScan", "Initialize ScannerProp Class completed.");
		} else {
			return bInitialized;
		}

		return bInitialized;
	}

	public boolean InitializeScanDeviceIf(String szStiDeviceName) {
		return InitializeScanDevIfClasses(szStiDeviceName);
	}

	public boolean IsDeviceOpened() {
		return m_cScnDevAcs.IsDeviceOpened();
	}

	public void GetDevicePropClassObjPtr(DeviceProp pDevPrp) {
		pDevPrp = m_cDeviceProp;
	}

	/**
	 * Fills the caller's object from the model flags and device info. It then has DeviceProp read
	 * its area, handling, duplex, event, compression and crop data, but those results are not
	 * copied into pDeviceInfo.
	 */
	public void GetMfcDevicePorperties(MfcDeviceProp pDeviceInfo) {

		MfcModelInfo remodIf = new MfcModelInfo();
		MfcDeviceInfo redevIf = new MfcDeviceInfo();

		m_cDeviceProp.GetMfcModelType(remodIf);
		m_cScannerProp.GetDeviceInfo(redevIf);

		pDeviceInfo.bColorScan 				= remodIf.bColorScan;
		pDeviceInfo.bCalibration 			= remodIf.bCalibration;
		pDeviceInfo.bNotUseCM 				= remodIf.bNotUseCM;

        pDeviceInfo.nColorType          	= redevIf.nColorType;

        pDeviceInfo.nMainScanDpi   			= redevIf.nMainScanDpi;
        pDeviceInfo.nPaperSizeMax           = redevIf.nPaperSizeMax;

        pDeviceInfo.nCornerTypeFBWidth      = redevIf.nCornerTypeFBWidth;
        pDeviceInfo.nCornerTypeFBHeight     = redevIf.nCornerTypeFBHeight;
        pDeviceInfo.nCornerTypeADFWidth 	= redevIf.nCornerTypeADFWidth;
        pDeviceInfo.nCornerTypeADFHeight    = redevIf.nCornerTypeADFHeight;

		m_cDeviceProp.ReadDeviceScanAreaInfo();
		m_cDeviceProp.ReadDocHandlingInfo();
		m_cDeviceProp.ReadDuplexScanInfo();
		m_cDeviceProp.ReadDeviceEventInfo();
		m_cDeviceProp.ReadDeviceCompressInfo();
		m_cDeviceProp.ReadAutoCropEdgeScnInfo();

		return;
	}

	public byte[] OpenDevice(DeviceConnectionInfo bcInfo) {
		boolean bResult = m_bOpenedDevice;
		byte[] pReceiveBuffer = null;

		// When the device is already marked open, no new connection is made and only a buffer is
		// requested.
		if (bResult == false) {
			try {
				bResult = m_cScnDevAcs.OpenDevice(bcInfo, false);

				if (bResult) {
					m_bOpenedDevice = true;
				}

			} catch (Exception e) {
				bResult = false;
			}
		}

		if (bResult) {
			pReceiveBuffer = m_cScnDevAcs.AllocReceiveBuffer();
			// A null buffer, for example when one is already held, closes the connection and
			// clears m_bOpenedDevice.
			if (pReceiveBuffer == null) {
				m_cScnDevAcs.CloseDevice();
				m_bOpenedDevice = false;
			}
		}

		return pReceiveBuffer;
	}

	/**
	 * Clears m_bOpenedDevice whether or not a connection was open.
	 */
	public void CloseDevice() {

		m_cScnDevAcs.FreeReceiveBuffer();
		m_cScnDevAcs.CloseDevice();

		m_bOpenedDevice = false;
	}

	/**
	 * m_bOpenedDevice follows the query result, so a successful query marks the device open
	 * without OpenDevice being called.
	 */
	public boolean QueryDeviceInfo(DeviceConnectionInfo bcInfo) {
		Logger.i("brPrintAndScan", "QueryDeviceInfo");

		boolean bResult = m_cScannerProp.QueryDeviceInfo(bcInfo);
		if (!bResult) {
			m_bOpenedDevice = false;
			Logger.d("brPrintAndScan", "Device Open failed!");
		} else {
			m_bOpenedDevice = true;
		}

		return bResult;
	}

	public int CheckExistenceDocument(int iWaitTime) {
		return m_cScannerProp.CheckExistenceDocument(iWaitTime);
	}

	/**
	 * Does nothing with pScanCmd.
	 */
	public void SendSKeyCmd(ScanCmdParam pScanCmd) {
		return;
	}

	public byte SendQueryDocSizeCommand(ScanCmdParam pScanCmd,
			ScanSizeInfo pReturn) {
		return m_cScannerProp.ReadDocSizeInfo(pScanCmd, pReturn);
	}

	public void SendScanStartCommand(ScanCmdParam pScanCmd,
			int iTransmitCompressType) {
		m_cScannerCmd.SendScanStartCommand(pScanCmd, iTransmitCompressType);
	}

	public void SendCancelCommand() {
		m_cScannerCmd.SendCancelCommand();
	}

	public void SendScanNextCommand() {
		m_cScannerCmd.SendScanNextCommand();
	}

	public void ClearSendCancelCmd() {
		m_cScannerCmd.ClearSendCancelCmd();
	}

	public boolean QueryScannerInfo(ScanCmdParam InScanCmd,
			DevScanInfo OutScanInfo, byte byBoltMode) {
		return m_cScannerProp.QueryScannerInfo(InScanCmd, OutScanInfo,
				byBoltMode);
	}

	public boolean IsJpegSupported(short wCompressType) {
		return m_cScannerProp.IsJpegSupported(wCompressType);
	}

	public int SelectPaperSource(int wInSource) {
		return m_cScannerProp.SelectPaperSource(wInSource);
	}

	public int ReadDeviceData(byte[] pReceiveBuffer) throws IOException {
		return m_cScnDevAcs.ReadDeviceData(pReceiveBuffer);
	}

	/**
	 * iScannedDataLen is not used, so this reads the same way as the one-argument form.
	 */
	public int ReadDeviceData(byte[] pReceiveBuffer, int iScannedDataLen) throws IOException {
		return m_cScnDevAcs.ReadDeviceData(pReceiveBuffer);
	}

	public void SetCancel(boolean bCancel) {
		m_cScnDevAcs.SetCancel(bCancel);
	}

	/**
	 * The constructor creates these four objects, and as public fields they can be used directly
	 * from outside.
	 */
	public DeviceProp m_cDeviceProp;

	public ScanDevAccs m_cScnDevAcs;

	public MfcScnrCmd m_cScannerCmd;

	public MfcScnrProp m_cScannerProp;

	/**
	 * Set by a successful OpenDevice or QueryDeviceInfo and separate from the open flag in
	 * ScanDevAccs.
	 */
	boolean m_bOpenedDevice;
}
