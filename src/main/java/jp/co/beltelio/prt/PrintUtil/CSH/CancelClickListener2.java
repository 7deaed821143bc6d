/*
 * Handles a press of the download dialog's cancel button. It shows a canceling message, disables
 * the button so it cannot be pressed twice, raises the activity's cancel flag and asks the cloud
 * service to stop.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class CancelClickListener2 implements View.OnClickListener
{
	final CancelButtonShowListener parent;
	final ProgressDialog dialog;
	final Button cancelButton;

	CancelClickListener2(CancelButtonShowListener host, ProgressDialog dialog, Button button)
	{
		this.parent = host;
		this.dialog = dialog;
		this.cancelButton = button;
	}

	@Override
	public void onClick(View v)
	{
		dialog.setMessage(parent.activity.getString(R.string.csh_msg_canceling));

		cancelButton.setEnabled(false);
		// The download task reads this flag after downloadFile returns, then skips opening the
		// file and clears the flag.
		parent.activity.cancelRequested = true;
		parent.activity.cloudService.cancelDownload();
	}
}
