/*
 * Starts a server-side conversion of a window of pages around the requested page and records its
 * convert id with that range.
 */
package com.obvovan.mfc.brprint.cloudprint;

import com.obvovan.mfc.brprint.Logger;

import java.io.File;

class SessionControl$PhConvert extends SessionControl$AutomatonFunctionBase {
	final SessionControl control;

	SessionControl$PhConvert(SessionControl sessionControl) {
		this.control = sessionControl;
	}

	public int function(SessionControl$FileInfo info, File outImgFile, int outImgPage) {
		// The window starts five pages earlier, clamped to 0, and ends at the last page; e.g. page
		// 7 of 10 gives 2..9.
		int from = outImgPage - 5;
		int to = info.getTotalPage() - 1;
		if (from < 0) {
			from = 0;
		}
		if (to < 0) {
			to = 0;
		}
		int ret = this.control.cmdStartConvert(info.getId(), from, to, info.getDpi(), info.getDpi());
		switch (ret) {
		case -7:
			// Result -7, the value ServerControl uses for RC_POSTERR, retries the same phase.
			return this.control.mCurPhase;
		case 0:
			String convertId = this.control.mServer.getString("convertId");
			if (!info.isExistId(convertId)) {
				Logger.w("CloudPdfConvert", "cmdStartConvert id not found");
				return -1;
			}
			info.mConvertInfo = new SessionControl$ConvertInfo(convertId, from, to);
			// Next phase is PH_GET_CONVERTDATA; result 3 restarts at PH_GET_FILEID.
			return 4;
		case 3:
			return 0;
		}
		return -1;
	}
}
