/*
 * Uploads the PDF under the undetermined id; success moves to PH_GET_PAGECOUNT, result 10 restarts
 * at PH_GET_FILEID, and -7 retries.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

class SessionControl$PhUpload extends SessionControl$AutomatonFunctionBase {
	final SessionControl control;

	SessionControl$PhUpload(SessionControl sessionControl) {
		this.control = sessionControl;
	}

	public int function(SessionControl$FileInfo info, File outImgFile, int outImgPage) {
		int ret = this.control.cmdUpload(info.mUndeterminedId, info.mPdfFile);
		switch (ret) {
		case -7:
			return this.control.mCurPhase;
		case 0:
			return 2;
		case 10:
			return 0;
		}
		return -1;
	}
}
