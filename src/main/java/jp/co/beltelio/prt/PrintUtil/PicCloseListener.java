/*
 * Dialog button handler that closes the whole picture activity, not just the dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class PicCloseListener
	implements DialogInterface.OnClickListener {

	final PicActivity activity;

	PicCloseListener(PicActivity al){

		activity = al;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
