/*
 * Dialog cancel listener that, when the dialog is dismissed by cancel, asks the given
 * PrintController to cancel the work tied to the stored activity.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Activity;
import android.content.DialogInterface;

class ActivityPrintCancelListener implements DialogInterface.OnCancelListener {
    final PrintController printer;
    final Activity activity;

    ActivityPrintCancelListener(PrintController printer, Activity activity) {
        this.printer = printer;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Every cancel leads to the same cancelFor call as the matching button listener, whatever
        // the dialog.
        printer.cancelFor(activity);
    }
}
