/*
 * Downloads the converted image of the requested page into outImgFile, or cancels the conversion
 * and picks the phase to restart from.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

class SessionControl$PhGetConvertData extends SessionControl$AutomatonFunctionBase {
	final SessionControl control;

	SessionControl$PhGetConvertData(SessionControl sessionControl) {
		this.control = sessionControl;
	}

	public int function(SessionControl$FileInfo info, File outImgFile, int outImgPage)
			throws InterruptedException {
		SessionControl$ConvertInfo cnv = info.getConvertInfo();
		String convertId = cnv.getId();
		if (!cnv.isExistId()) {
			return 3;
		}
		// The page lies outside the converted window, so the conversion is dropped and PH_CONVERT
		// starts a new window around this page.
		if (!cnv.isInRange(outImgPage)) {
			info.mConvertInfo = null;
			this.control.cmdCancelProcess(convertId);
			return 3;
		}
		int ret = this.control.cmdGetConvertedData(outImgFile, convertId, outImgPage);
		switch (ret) {
		case -7:
			return this.control.mCurPhase;
		case 0:
			// PH_COMPLETE ends getImage with success.
			return 5;
		case 6:
		case 11:
			this.control.cancelProcess();
			return 0;
		case 9:
			// Server is busy: wait for the reported time if it is short enough.
			if (this.control.mServer.getInt("leftTime") < 30) {
				// A missing leftTime reads as -1, which passes the check, and safeSleep(-1) waits
				// its 4 s default before retrying.
				this.control.safeSleep(this.control.mServer.getInt("leftTime"));
				return this.control.mCurPhase;
			}
			this.control.cancelProcess();
			return 3;
		}
		this.control.cancelProcess();
		return -1;
	}
}
