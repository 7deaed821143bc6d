/*
 * Receives the result of removing a Wi-Fi P2P group: a failure is only logged with its reason
 * code, and success reports a disconnected status to the connector's listener.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/*
 * Listener for WifiP2PManager#removeGroup.
 */
class RemoveP2pGroupListener implements WifiP2pManager.ActionListener {
	final WifiP2pConnector c;
	RemoveP2pGroupListener(WifiP2pConnector con) {
		c = con;
	}
	@Override
	public void onFailure(int reason) {
		Log.d("WiFiP2PConnector", "Failed to Remove Wi-Fi P2P Group : " + reason);
	}

	@Override
	public void onSuccess() {
		Log.d("WiFiP2PConnector", "Wi-Fi P2P Group Removed Successfully");
		c.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_DISCONNECTED);
	}

}
