/*
 * Receives the result of a Wi-Fi P2P connect request for a WifiP2pConnector. Success is only
 * logged here. A failure is logged with its reason code and also forwarded to the connector's
 * listener as P2P_STATUS_CONNECTION_FAILED.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class P2pConnectListener implements WifiP2pManager.ActionListener {
    final WifiP2pConnector connector;

    P2pConnectListener(WifiP2pConnector wifiP2pConnector) {
        this.connector = wifiP2pConnector;
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public void onSuccess() {
        Log.d("WiFiP2PConnector", "Wi-Fi P2P Connected Successfully");
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public void onFailure(int i) {
        Log.d("WiFiP2PConnector", "Failed to Connect Wi-Fi P2P Device : " + i);
        // Failure is the only outcome that reaches the listener, so callers learn of a failed
        // connect through this status.
        this.connector.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_CONNECTION_FAILED);
    }
}
