/*
 * A dialog button handler for cancelling the GPS prompt. Its only action is to report a GpsCancel
 * support event through the connector's printerSettings.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class GpsCancelClickListener implements DialogInterface.OnClickListener {
    final NfcPrinterConnector dialog;

    GpsCancelClickListener(NfcPrinterConnector nfcPrinterConnector) {
        this.dialog = nfcPrinterConnector;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // When printerSettings is null the click does nothing, and the dialog's own button
        // handling still applies.
        if (this.dialog.printerSettings != null) {
            this.dialog.printerSettings.sendSupportEvent(UiEvent.GpsCancel);
        }
    }
}
