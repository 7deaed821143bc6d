/*
 * When a progress dialog is shown, gives its negative button a click handler that cancels the hub
 * activity's download.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;

class CancelButtonShowListener implements DialogInterface.OnShowListener
{
	final CloudServiceHubActivity activity;

	CancelButtonShowListener(CloudServiceHubActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		ProgressDialog pdialog = (ProgressDialog)dialog;
		// The button exists only once the dialog has been shown, which is why this runs from the
		// show callback.
		Button cancelButton = pdialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		cancelButton.setOnClickListener(new CancelClickListener2(this, pdialog, cancelButton));
	}
}
