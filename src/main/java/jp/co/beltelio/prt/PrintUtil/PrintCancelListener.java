/*
 * Dialog button handler. It tells the tracker, when one exists, that the constraints for requestId
 * were not accepted (false), logs the cancel and closes the printing activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

class PrintCancelListener implements DialogInterface.OnClickListener {
    final InPrintingActivity activity;
    final AnalyticsTracker2 callback;
    final int requestId;

    PrintCancelListener(InPrintingActivity activity, AnalyticsTracker2 callback, int requestId) {
        this.activity = activity;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.sendConstraints(requestId, false);
        }
        Log.d("InPrintingActivity", "Print Cancelled.");
        activity.finish();
    }
}
