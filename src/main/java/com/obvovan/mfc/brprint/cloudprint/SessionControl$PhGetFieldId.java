/*
 * Asks the server for a new file id and holds it as undetermined until the page count confirms it.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

class SessionControl$PhGetFieldId extends SessionControl$AutomatonFunctionBase {
	final SessionControl control;

	SessionControl$PhGetFieldId(SessionControl sessionControl) {
		this.control = sessionControl;
	}

	public int function(SessionControl$FileInfo info, File outImgFile, int outImgPage) {
		// Clearing mId first means that a failure leaves the file marked as not uploaded.
		info.mId = null;
		info.mUndeterminedId = null;
		int ret = this.control.cmdGetFileId();
		switch (ret) {
		case -7:
			return this.control.mCurPhase;
		case 0:
			info.mUndeterminedId = this.control.mServer.getString("fileId");
			return 1;
		}
		return -1;
	}
}
