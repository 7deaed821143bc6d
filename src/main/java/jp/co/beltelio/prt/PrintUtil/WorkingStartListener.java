/*
 * Start button handler for the working screen that begins clipping when a source exists. It shows
 * a non-cancelable spinner, blocks drag and drop and locks orientation. It then resolves the page
 * URI on a new thread through ClipUriResolver, which later reverses these steps.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class WorkingStartListener implements View.OnClickListener {

	final WorkingActivity activity;

	WorkingStartListener(WorkingActivity newActivity) {
		activity = newActivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.ensureSourceExists()) {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getString(R.string.cmn_msg_progress_processing));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();

			// Drag and drop stays off until ClippingLauncher or the no-URI path restores the
			// activity's drag listener.
			activity.rootLayout.setOnDragListener(null);
			PrintingHelper.setAutoOrientation(activity, true);
			// Created inside the click callback, so it is bound to that thread's looper and the
			// worker's posts run there.
			final Handler handler = new Handler();

			new Thread(new ClipUriResolver(this, handler, dialog)).start();
		}
	}
}
