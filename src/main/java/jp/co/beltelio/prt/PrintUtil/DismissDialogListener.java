/*
 * A dialog button handler that only dismisses the dialog it was clicked in. The stored
 * NfcPrinterConnector is kept, but onClick never reads it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final NfcPrinterConnector dialog;

    DismissDialogListener(NfcPrinterConnector nfcPrinterConnector) {
        this.dialog = nfcPrinterConnector;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
