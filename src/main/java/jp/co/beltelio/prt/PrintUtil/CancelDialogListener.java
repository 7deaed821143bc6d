/*
 * On dialog cancel, it marks the owning PrintPreviewFragment's pending work as cancelled, cancels
 * the dialog and hides the busy indicator.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final PrintPreviewFragment owner;

    CancelDialogListener(PrintPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelPending = true;
        dialog.cancel();
        owner.hideBusy();
    }
}
