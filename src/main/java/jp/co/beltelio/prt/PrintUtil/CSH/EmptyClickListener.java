/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog through
 * the dialog's default button handling.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final ConveniencePrintHandler owner;
    EmptyClickListener(ConveniencePrintHandler owner) {
        this.owner = owner;
    }
    @Override public void onClick(DialogInterface dialog, int which) {
    }
}
