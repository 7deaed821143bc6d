/*
 * Dialog button handler that does nothing except dismiss the dialog it belongs to.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
