/*
 * Dialog button handler for InPrintingActivity that logs the cancellation under the
 * InPrintingActivity tag and finishes the activity, whichever button index is passed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

// InPrintingActivityのキャンセルリスナー
class PrintCancelListener2 implements DialogInterface.OnClickListener {
    final InPrintingActivity activity;

    PrintCancelListener2(InPrintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("InPrintingActivity", "Print Cancelled.");
        activity.finish();
    }
}
