/*
 * Closes the given document print activity when the user presses any button in a dialog this
 * listener is attached to.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final PrintActivityForDoc activity;

	FinishOnClickListener(PrintActivityForDoc activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
