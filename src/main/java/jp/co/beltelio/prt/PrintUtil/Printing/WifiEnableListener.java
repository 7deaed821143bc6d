package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import jp.co.beltelio.prt.PrintUtil.WifiCallback;

/**
 * "Yes" on the ask-to-turn-on-Wi-Fi alert: turns Wi-Fi on and reports whether that was accepted.
 */
final class WifiEnableListener implements DialogInterface.OnClickListener {
    final Context context;
    final WifiCallback callback;

    WifiEnableListener(Context context, WifiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.setWifiEnabled(true)) {
            callback.onConnected();
        } else {
            callback.onFailed();
        }
    }
}
