/*
 * Once the progress dialog is shown, this attaches CancelClickListener directly to the dialog's
 * negative button, so a tap runs that listener instead of the dialog's default close handling.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;

class CancelButtonSetupListener implements DialogInterface.OnShowListener {
    final ConveniencePrintHandler owner;
    CancelButtonSetupListener(ConveniencePrintHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ProgressDialog dialog = (ProgressDialog) dialogInterface;
        // The dialog creates its buttons only when it is shown, which is why getButton is called
        // in onShow.
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new CancelClickListener(this, dialog, cancelButton));
    }
}
