package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.DialogInterface;

/**
 * The dialog's stop button cancels the scan and its network transfers.
 */
class CancelButtonListener implements DialogInterface.OnClickListener {
    final ScanTask task;

    CancelButtonListener(ScanTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancelScan();
    }
}
