/*
 * Cancel button handler for the upload progress dialog, reaching the shared ScanButtonListener
 * state through ProgressShowListener and UploadConfirmListener.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class CancelUploadClickListener implements View.OnClickListener {
	ProgressShowListener show;
	ProgressDialog progressDialog;
	Button cancelButton;

	CancelUploadClickListener(ProgressShowListener showListener,
								ProgressDialog progressDialog,
								Button cancelButton) {
		show = showListener;
		this.progressDialog = progressDialog;
		this.cancelButton = cancelButton; 
	}

	@Override
	public void onClick(View v) {
		progressDialog.setMessage(show.uploadListener.owner.activity.getString(R.string.csh_msg_canceling));
		// Disabled so a second tap cannot repeat the cancel while the dialog stays open.
		cancelButton.setEnabled(false);
		// UploadTask reads this flag after uploadFiles returns and then reports
		// MSG_UPLOAD_CANCELED instead of closing the hub.
		show.uploadListener.owner.canceled = true;
		show.uploadListener.owner.activity.cloudService.cancelDownload();
	}
}
