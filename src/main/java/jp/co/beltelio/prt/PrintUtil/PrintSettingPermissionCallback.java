/*
 * JobListener that reapplies the preview drawers for the activity's printDocument. This happens
 * when a job finishes, and when one starts only if WRITE_EXTERNAL_STORAGE is granted. Both cases
 * do nothing while previewFragment is null.
 */
package jp.co.beltelio.prt.PrintUtil;


import jp.co.beltelio.prt.PrintUtil.Printing.JobListener;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintSettingPermissionCallback implements JobListener {
	final PrintSettingActivity activity;
	
	PrintSettingPermissionCallback(final PrintSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onJobFinished(final PrintJob2 aJob) {
		if (this.activity.previewFragment != null) {
			this.activity.previewFragment.applyPreviewDrawers(this.activity.printDocument);
		}
	}

	@Override
	public void onJobStarted(final PrintJob2 aJob) {
		if (PrintingHelper.hasPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") &&
				this.activity.previewFragment != null) {
			this.activity.previewFragment.applyPreviewDrawers(this.activity.printDocument);
		}
	}
}
