package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Watches the file name typed in the save dialog: the OK button is enabled only while the name
 * is not empty.
 */
class FileNameWatcher implements TextWatcher {
    final AlertDialog dialog;

    /**
     * The owner is not kept; only the dialog is needed, to reach its OK button.
     */
    FileNameWatcher(ScanButtonListener owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button exists only once the dialog is shown.
        if (okButton != null) {
            // Any non-empty name enables OK, including one of only spaces.
            okButton.setEnabled(s.length() > 0);
        }
    }
}
