/*
 * Placeholder click handler for the progress dialog's cancel button; ProgressShowListener replaces
 * the button's handling once the dialog shows.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class NoOpCancelClickListener implements DialogInterface.OnClickListener {
	UploadConfirmListener uploadListener;

	NoOpCancelClickListener(UploadConfirmListener owner) {
		uploadListener = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
