package jp.co.beltelio.prt.PrintUtil.CSH;

import android.os.Handler;
import android.os.Message;

/**
 * Starts a search for the query in msg.obj; msg.obj must be a String.
 */
class ErrorMessageHandler extends Handler {
	CloudServiceHubActivity activity;

	ErrorMessageHandler(CloudServiceHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.startSearch((String)msg.obj);
	}
}
