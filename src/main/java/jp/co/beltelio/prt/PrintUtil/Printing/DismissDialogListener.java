/*
 * Dialog button handler whose only effect is to dismiss the dialog that was clicked.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
