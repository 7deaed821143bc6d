package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.Toast;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/*
 * OnClickListener that asks to send the collected log file.
 */
class SendLogClickListener implements View.OnClickListener {
	final SendLogJobActivity activity;
	final AnalyticsTracker2 callback;
	
	SendLogClickListener(SendLogJobActivity activity, AnalyticsTracker2 callback) {
		this.activity = activity;
		this.callback = callback;
		
	}

	@Override
	public void onClick(View v) {
		// Collects the log data into one file.
		File zipFile = LogUtil.createLogZip(activity);
		if (zipFile != null) {
			// Makes confirm OnClickListener.
	    	ShareLogClickListener onConfirm = new ShareLogClickListener(this, zipFile);
	    	CancelSendLogListener onCancel = new CancelSendLogListener(this);
	    	
	    	// Shows the file size.
			long zipFileSize = zipFile.length() / 1024; // KB
			String sizeInfo = activity.getString(R.string.dlg_support_msg_askSend) + "\n" +
				activity.getString(R.string.dlg_support_msg_size) + zipFileSize + "KB";
			
			// Shows the confirm dialog.
		    PrintingHelper.createAlertDialog(activity, null, sizeInfo, "dlg_support_msg_askSend", activity.getString(R.string.btn_send), null, true, onConfirm, onCancel);
		} else {
			// Show error toast.
			Toast.makeText(activity, activity.getString(R.string.err_unexpected_error), Toast.LENGTH_LONG).show();
		}
	}
}
