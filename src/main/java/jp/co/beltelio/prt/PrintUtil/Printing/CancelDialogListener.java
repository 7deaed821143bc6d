package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.DialogInterface;

/**
 * Back-button or other dialog dismissal cancels the scan the same way as the stop button.
 */
class CancelDialogListener implements DialogInterface.OnCancelListener {
    final ScanTask task;

    CancelDialogListener(ScanTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelScan();
    }
}
