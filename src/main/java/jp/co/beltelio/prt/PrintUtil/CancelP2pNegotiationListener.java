/*
 * Receives the result of cancelling a Wi-Fi P2P negotiation: a failure is only logged with its
 * reason code, while success tells the connector's listener that the connection was cancelled.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/*
 * Listener for WifiP2PManager#cancelConnect.
 */
class CancelP2pNegotiationListener implements WifiP2pManager.ActionListener {
	final WifiP2pConnector c;
	CancelP2pNegotiationListener(WifiP2pConnector con) {
		c = con;
	}

	@Override
	public void onFailure(int reason) {
		Log.d("WiFiP2PConnector", "Failed to Cancel Wi-Fi P2P Negotiation : " + reason);
	}

	@Override
	public void onSuccess() {
		Log.d("WiFiP2PConnector", "Wi-Fi P2P Negotiation Cancelled Successfully");
		c.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_CONNECTION_CANCELLED);
	}
}
