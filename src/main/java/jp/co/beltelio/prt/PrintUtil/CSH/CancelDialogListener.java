/*
 * Dialog button handler that cancels the dialog, so the dialog's OnCancelListener, if one is set,
 * runs instead of a plain dismiss.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ConveniencePrintHandler owner;
    CancelDialogListener(ConveniencePrintHandler owner) {
        this.owner = owner;
    }
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
