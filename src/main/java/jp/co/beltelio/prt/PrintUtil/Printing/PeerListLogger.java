/*
 * Handles Wi-Fi Direct peer-list results by writing debug log lines under the receiver's tag; it
 * keeps no state and changes nothing.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class PeerListLogger implements WifiP2pManager.PeerListListener {
	final WifiP2pReceiver owner;

	PeerListLogger(WifiP2pReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		Log.d(WifiP2pReceiver.TAG, "onPeersAvailable.");
		// Log only the peers that are already connected.
		Iterable<WifiP2pDevice> deviceList = peers.getDeviceList();
		// A device with any other status, such as AVAILABLE or INVITED, is passed over silently.
		for (WifiP2pDevice device : deviceList) {
			if (device.status == WifiP2pDevice.CONNECTED) {
				Log.d(WifiP2pReceiver.TAG, "Connected Device is found:"
						+ device.deviceName);
			}
		}
	}
}
