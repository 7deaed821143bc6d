/*
 * Receives the result of stopping Wi-Fi P2P peer discovery. Success and failure are only logged,
 * and the connector is left untouched.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class P2pDiscoveryStopListener implements WifiP2pManager.ActionListener {
    final WifiP2pConnector connector;

    P2pDiscoveryStopListener(WifiP2pConnector wifiP2pConnector) {
        this.connector = wifiP2pConnector;
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public void onSuccess() {
        Log.d("WiFiP2PConnector", "Wi-Fi P2P Discovery Stopped Successfully");
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public void onFailure(int i) {
        // The reason code is logged as it is; a failed stop has no further effect here.
        Log.d("WiFiP2PConnector", "Failed to Stop Wi-Fi P2P Discovery : " + i);
    }
}
