/*
 * Turns the upload thread's result code into UI actions. A RESULT_CLOSE result finishes the hub
 * with that result code. A cancel clears the shared canceled flag. A failure only closes the
 * progress dialog, since its error goes through the activity's handler.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that created it and ends every upload with a progress dismiss and disableNfcDispatch.
 */
class UploadResultHandler extends Handler {
	UploadConfirmListener owner;
	ProgressDialog progressDialog;

	UploadResultHandler(UploadConfirmListener owner, ProgressDialog progressDialog) {
		this.owner = owner;
		this.progressDialog = progressDialog;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		progressDialog.dismiss();
		CloudServiceHubActivity activity = owner.owner.activity;
		activity.disableNfcDispatch();

		if (msg.arg1 == CloudServiceHubActivity.RESULT_CLOSE) {
			activity.setResult(CloudServiceHubActivity.RESULT_CLOSE);
            activity.finish();
		} else if (msg.arg1 == activity.MSG_UPLOAD_CANCELED) {
			owner.owner.canceled = false;
		}
	}
}
