/*
 * Fetches the uploaded file's page count, promotes the undetermined id to the real id, and fires
 * the upload listener.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

class SessionControl$PhGetPageCount extends SessionControl$AutomatonFunctionBase {
	final SessionControl control;

	SessionControl$PhGetPageCount(SessionControl sessionControl) {
		this.control = sessionControl;
	}

	public int function(SessionControl$FileInfo info, File outImgFile, int outImgPage) {
		int ret = this.control.cmdGetPageCount(info.mUndeterminedId);
		switch (ret) {
		case -7:
			return this.control.mCurPhase;
		case 0:
			// Only here does the file gain an id, which lets getPhaseByFileInfo skip the upload on
			// later calls.
			info.mId = info.mUndeterminedId;
			info.mTotalPage = this.control.mServer.getInt("totalPage");
			this.control.oneShotEventUploaded(ret);
			return 3;
		case 3:
			return 0;
		}
		return -1;
	}
}
