/*
 * Broadcast receiver that watches Wi-Fi network state changes. When the device is connected to an
 * access point whose BSSID differs from the one the printer discovery last stored, it records the
 * new BSSID and asks discovery to refresh.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

class WifiStateReceiver extends BroadcastReceiver {

    final PrinterDiscovery discovery;

    WifiStateReceiver(PrinterDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                String bssid = discovery.getBssid();
                if (bssid != null) {
                    // A null stored BSSID skips the refresh, so the first recorded network never
                    // triggers one; reconnecting to the same BSSID does not either.
                    if (discovery.bssid != null && !discovery.bssid.equals(bssid)) {
                        discovery.bssid = bssid;
                        discovery.refresh();
                    }
                }
            }
        }
    }
}
