/*
 * Handles the scan button. When there are scanned files, it asks for an upload name in a dialog
 * whose OK button starts the upload through UploadConfirmListener. When scanFiles is null, nothing
 * happens.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class ScanButtonListener implements View.OnClickListener {

	/**
	 * Set by CancelUploadClickListener, read by UploadTask to report a cancel, and reset to false
	 * by UploadResultHandler after a cancel.
	 */
	boolean canceled;
	CloudServiceHubActivity activity;

	ScanButtonListener(CloudServiceHubActivity activity) {
		this.activity = activity;
		this.canceled = false;
	}

	@Override
	public void onClick(View v) {
        if (activity.scanFiles != null) {
        	AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(activity);
        	confirmDialogBuilder.setTitle(activity.getString(R.string.csh_scan_filename));
        	EditText nameField = new EditText(activity);
        	Date date = new Date();
        	// kk is the hour of day from 1 to 24, so the default name is Scan plus 14 digits: 18
        	// characters, under the 32-character limit below.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
        	confirmDialogBuilder.setPositiveButton(activity.getString(android.R.string.ok), new UploadConfirmListener(this, nameField));

        	AlertDialog confirmDialog = confirmDialogBuilder.create();

        	nameField.setText("Scan" + sdf.format(date));
        	InputFilter[] nameFilter = { new FileNameFilter(activity), new InputFilter.LengthFilter(32) };
        	nameField.setFilters(nameFilter);
        	nameField.setLines(1);
        	nameField.setInputType(InputType.TYPE_CLASS_TEXT);
        	nameField.addTextChangedListener(new FileNameWatcher(this, confirmDialog));

        	confirmDialog.setView(nameField);

        	confirmDialog.show();
        }
	}
}
