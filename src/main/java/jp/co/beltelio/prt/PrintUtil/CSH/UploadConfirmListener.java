/*
 * OK handler of the scan name dialog: it reads the name, shows a spinner progress dialog and runs
 * UploadTask on a new thread, and that thread's result message ends in UploadResultHandler. The
 * cancel path is wired in two steps: a placeholder listener when the dialog is created, and the
 * real one from ProgressShowListener once it is shown.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class UploadConfirmListener implements DialogInterface.OnClickListener {
	ScanButtonListener owner;
	EditText nameField;

	UploadConfirmListener(ScanButtonListener owner, EditText nameField) {
		this.owner = owner;
		this.nameField = nameField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String fileName = nameField.getText().toString();

        final ProgressDialog progressDialog = new ProgressDialog(owner.activity);
        // Not cancelable by back or outside touch, so only UploadResultHandler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(owner.activity.getString(R.string.csh_progress_upload));

        // Created here, on the thread running onClick, so upload results are handled on this
        // thread.
        UploadResultHandler uploadResultHandler = new UploadResultHandler(this, progressDialog);

        DialogInterface.OnClickListener cancelListener = new NoOpCancelClickListener(this);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, owner.activity.getString(android.R.string.cancel), cancelListener);

        ProgressShowListener eventListener = new ProgressShowListener(this);

        progressDialog.setOnShowListener(eventListener);

        // NFC dispatch is taken before the dialog and thread start; UploadResultHandler releases
        // it to match.
        owner.activity.enableNfcDispatch();
        progressDialog.show();

		new Thread(new UploadTask(this, fileName, uploadResultHandler)).start();
	}
}
