package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

/*
 * Cancel Send Log Listener class used by AlertDialog when sending log file.
 */
class CancelSendLogListener implements DialogInterface.OnClickListener {
	final SendLogClickListener owner;

	CancelSendLogListener(SendLogClickListener c) {
		owner = c;
	}

	@Override
	/*
	 * Reports that sending the log file was cancelled.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// The Cancel button reports ShareAction.Cancel through the callback held by the listener
		// that opened the dialog.
		owner.callback.sendLogSendType(ShareAction.Cancel);
	}

}
