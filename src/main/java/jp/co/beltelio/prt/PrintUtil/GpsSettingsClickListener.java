/*
 * A dialog button handler that opens the system location-source settings screen from the stored
 * Context. It then reports a GpsSetting support event when the connector has printerSettings.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class GpsSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final NfcPrinterConnector dialog;

    GpsSettingsClickListener(NfcPrinterConnector nfcPrinterConnector, Context context) {
        this.dialog = nfcPrinterConnector;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // This action string is the platform's Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.context.startActivity(intent);
        // The event is sent only after startActivity returns, so an exception from startActivity
        // means no event is sent.
        if (this.dialog.printerSettings != null) {
            this.dialog.printerSettings.sendSupportEvent(UiEvent.GpsSetting);
        }
    }
}
