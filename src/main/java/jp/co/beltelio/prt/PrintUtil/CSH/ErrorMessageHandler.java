package jp.co.beltelio.prt.PrintUtil.CSH;

import android.os.Handler;
import android.os.Message;

/**
 * Shows msg.obj as an error; msg.obj must be a String.
 */
class ErrorMessageHandler extends Handler {
	CloudServiceHubActivity activity;

	ErrorMessageHandler(CloudServiceHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		CloudServiceHubActivity.showErrorMessage(activity, (String)msg.obj);
	}
}
