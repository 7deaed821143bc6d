/*
 * Treats every message the same way, whatever it carries. It closes the progress dialog if it is
 * still showing and turns off the activity's NFC dispatch; the download task posts empty messages
 * here.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class CloudServiceHubHandler extends Handler
{
	final CloudServiceHubActivity activity;
	final ProgressDialog dialog;

	CloudServiceHubHandler(CloudServiceHubActivity parent, ProgressDialog dialog)
	{
		super();

		activity = parent;
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message message)
	{
		super.handleMessage(message);

		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}

		activity.disableNfcDispatch();
	}
}
