/*
 * Handles a tap on the progress dialog's cancel button: it shows the canceling message, disables
 * the button so it can't be pressed twice, and sets the activity's cancelRequested flag before
 * calling into its converter.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class CancelClickListener implements View.OnClickListener {
    final CancelButtonSetupListener owner;
    final ProgressDialog dialog;
    final Button cancelButton;
    CancelClickListener(CancelButtonSetupListener owner, ProgressDialog dialog, Button cancelButton) {
        this.owner = owner;
        this.dialog = dialog;
        this.cancelButton = cancelButton;
    }

    @Override public void onClick(View v) {
        // owner.owner reaches the ConveniencePrintHandler, and through it the activity whose
        // strings and fields are used here.
        dialog.setMessage(owner.owner.activity.getString(R.string.csh_msg_canceling));
        cancelButton.setEnabled(false);
        owner.owner.activity.cancelRequested = true;
        // Stops the running conversion after setting the flag.
        owner.owner.activity.converter.getAuthToken();
    }
}
