/*
 * Cancel button for the preview's busy dialog: sets cancelPending, which FileCopyTask reads when
 * its copy ends, then cancels the dialog and hides the busy indicator.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    CancelDialogListener2(PrintPreviewFragment owner) {
        this.owner = owner;
    }

    final PrintPreviewFragment owner;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.cancelPending = true;
        dialogInterface.cancel();
        owner.hideBusy();
    }
}
