/*
 * Dialog click listener tied to a SelectPrintPageActivity; its onClick takes no action for any
 * button.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class SelectPageDialogListener implements DialogInterface.OnClickListener {
    final SelectPrintPageActivity activity;
    SelectPageDialogListener(SelectPrintPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
