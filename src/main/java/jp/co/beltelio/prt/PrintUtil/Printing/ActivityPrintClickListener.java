/*
 * Dialog button listener that cancels the PrintController's work for the stored activity,
 * whichever button was pressed.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Activity;
import android.content.DialogInterface;

class ActivityPrintClickListener implements DialogInterface.OnClickListener {
    final PrintController printer;
    final Activity activity;

    ActivityPrintClickListener(PrintController printer, Activity activity) {
        this.printer = printer;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index in which is ignored, so any button attached with this listener cancels.
        printer.cancelFor(activity);
    }
}
