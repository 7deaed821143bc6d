/*
 * Dialog button handler that cancels the dialog; unlike dismiss, cancel also fires any cancel
 * listener set on it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class WorkingCancelButtonListener implements DialogInterface.OnClickListener {
    WorkingCancelButtonListener(WorkingActivity activity) {
        this.activity = activity;

    }

    final WorkingActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
