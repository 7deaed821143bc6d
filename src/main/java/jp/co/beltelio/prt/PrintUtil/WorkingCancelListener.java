/*
 * Dialog button handler that only cancels the dialog, which dismisses it and runs any
 * OnCancelListener set on it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class WorkingCancelListener implements DialogInterface.OnClickListener {
    WorkingCancelListener(WorkingActivity activity) {
        this.activity = activity;

    }

    final WorkingActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
