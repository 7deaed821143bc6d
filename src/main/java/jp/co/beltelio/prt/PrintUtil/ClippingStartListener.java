/*
 * On click, turns on automatic orientation and shows the activity's progress indicator. It then
 * starts a background thread running a BitmapCreator, which reports to a ClippingResultHandler
 * built from this listener.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ClippingStartListener implements View.OnClickListener {

    final ClippingActivity activity;

    ClippingStartListener(ClippingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	PrintingHelper.setAutoOrientation(activity, true);

        activity.showProgress();

        // The handler is built on the UI thread before the worker starts, so the worker has
        // somewhere to send its result.
        ClippingResultHandler handler = new ClippingResultHandler(this);
        Thread workerThread = new Thread(new BitmapCreator(this, handler));
        workerThread.start();
    }

}
