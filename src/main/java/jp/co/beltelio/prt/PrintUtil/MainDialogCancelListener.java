/*
 * Dialog button handler that cancels the dialog, which also fires any cancel listener set on that
 * dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainDialogCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
