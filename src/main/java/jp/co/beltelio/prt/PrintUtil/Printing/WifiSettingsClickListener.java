/*
 * Dialog button handler that closes the dialog and opens the system Wi-Fi settings screen by
 * starting an ACTION_WIFI_SETTINGS intent from the stored context.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;

    WifiSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }
}
