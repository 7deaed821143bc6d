/*
 * Handles the deletion confirmation: it removes the printer history entry keyed by the activity's
 * printer id, closes the status monitor activity and logs, whichever dialog button was pressed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

class DeletePrinterConfirmListener
implements DialogInterface.OnClickListener {

    final StatusMonitorActivity activity;

    DeletePrinterConfirmListener(final StatusMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {
        PrinterHistory.removeByName(activity.printerInfo.id, this.activity);
        activity.finish();
        Log.d(TAG, "Printer deleted.");
    }

    private static final String TAG = "PrintUtil.StatusMonitorActivity";
}
