/*
 * Main-thread handler for BitmapCreator's message. It closes the progress UI and releases the
 * orientation lock. On success it saves the clipping view's apex state, returns the clipped file
 * path and the apex-edited flag as an OK result, and finishes the activity. On failure it shows an
 * unexpected-error alert and keeps the activity open.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ClippingResultHandler extends Handler {
	final ClippingStartListener owner;

	ClippingResultHandler(ClippingStartListener newOwner) {
		super();
		owner = newOwner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// MainThreadでDialogの終了するためここで書く。
		owner.activity.dismissProgress();
		// Orientation is released here whatever the result, because the worker run has ended.
		PrintingHelper.setAutoOrientation(owner.activity, false);

		if (msg.arg1 > 0) {
			// The apex values are copied before finish() so the activity keeps the view's last and
			// default corners.
			owner.activity.currentApex = owner.activity.clippingView.getCurrentApex();
			owner.activity.defaultApex = owner.activity.clippingView.getDefaultApex();

			String path = (String) msg.obj;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(ClippingActivity.TARGET_IMAGE_PATH_KEY, path);
			// The caller gets both the new image path and whether the page corners were moved by
			// hand.
			bundle.putBoolean(ClippingActivity.IS_PAGELIFT_EDITED_KEY, owner.activity.clippingView.getIsApexEdited());
			intent.putExtras(bundle);
			owner.activity.setResult(Activity.RESULT_OK, intent);
			owner.activity.finish();
		} else {
			PrintingHelper.showSimpleAlertDialog(owner.activity,
					owner.activity.getString(R.string.err_title),
					owner.activity.getString(R.string.err_unexpected_error), "err_unexpected_error",
					false, null, null);
		}
	}
}
