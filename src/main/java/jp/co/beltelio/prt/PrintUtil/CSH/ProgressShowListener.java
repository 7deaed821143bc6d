/*
 * Once the upload progress dialog is visible, attaches CancelUploadClickListener directly to its
 * cancel button. Setting the button's own listener replaces the dialog's default handling, so
 * tapping cancel keeps the dialog open until the upload reports back.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ProgressShowListener implements DialogInterface.OnShowListener {
	UploadConfirmListener uploadListener;

	ProgressShowListener(UploadConfirmListener uploadListener) {
		this.uploadListener = uploadListener; 
	}

	@Override
	public void onShow(DialogInterface dialog) {
		ProgressDialog progressDialog = (ProgressDialog)dialog;
		Button cancelButton = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
		CancelUploadClickListener cancelListener = new CancelUploadClickListener(this, progressDialog, cancelButton);
		cancelButton.setOnClickListener(cancelListener);
	}
}
