/*
 * Finishes the hub activity as soon as the dialog it listens to is dismissed, by any means.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class ExitOnDismissListener implements DialogInterface.OnDismissListener {
	CloudServiceHubActivity activity;

	ExitOnDismissListener(CloudServiceHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
