/*
 * A Runnable that finishes image loading for IntentUriLoader: with a list of images it opens
 * PrintSettingActivity as a local image job, and with null it shows the cannot-get-image alert
 * instead.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;

class ImageLaunchTask implements Runnable {
	final IntentUriLoader owner;
	final List images;
	
	ImageLaunchTask(IntentUriLoader owner, List images) {
		this.owner = owner;
		this.images = images;
	}

	public void run() {
		if (null != this.images) {
			Intent intent = PrintJobs.createPrintIntent(this.owner.activity, PrintSettingActivity.class, this.images, false);
			intent.putExtra(PrintSettingActivity.documentSourceKey, DocumentType.Image);
            intent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Local);
			this.owner.activity.startActivity(intent);
		} else {
			this.owner.activity.showSimpleAlert(this.owner.activity, "", this.owner.activity.getString(R.string.err_main_msg_connotGetImage), "err_main_msg_connotGetImage");
		}			
		// The progress dialog is dismissed on both branches, so it closes whether the print screen
		// opens or the alert is shown.
		this.owner.activity.progressDialog.dismiss();
	}	
}
