/*
 * Ends the hub activity whenever the attached dialog is dismissed, whatever button or action
 * closed it.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class FinishOnDismissListener2 implements DialogInterface.OnDismissListener {
	CloudServiceHubActivity activity;

	FinishOnDismissListener2(CloudServiceHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
