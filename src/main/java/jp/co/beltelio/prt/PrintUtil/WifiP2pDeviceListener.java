/*
 * Passes Wi-Fi P2P connection events to a Bonjour fragment. A connected device is added as a
 * direct service and registered as a printer under the group's host address. Peer list changes are
 * handed on for display. The listed terminal statuses close the fragment's progress dialog, and
 * only real failures also show an alert.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * Listener class for Wi-Fi P2P connection events.
 */
class WifiP2pDeviceListener implements PrinterConnectionListener {
	final BonjourFragment owner;

	WifiP2pDeviceListener(BonjourFragment f) {
		owner = f;
	}
	
	@Override
	public void onConnected(InetAddress group, WifiP2pDevice wifiP2pDevice) {
		// A null device is ignored; group must be non-null here because its host address is read.
		if (wifiP2pDevice != null) {
			owner.addDirectService(group, wifiP2pDevice.deviceName);
			owner.registerWifiP2pPrinter(group.getHostAddress(), wifiP2pDevice);
		}
	}
	
	@Override
	public void onPeersChanged(@SuppressWarnings("rawtypes") List peers) {
		owner.showWifiP2pPeers(peers);
	}
	
	@Override
	public void onConnectionStatus(ConnectionStatus status) {
		switch (status) {
		case P2P_STATUS_CONNECTION_FAILED:
		case P2P_STATUS_CONNECTION_FAILED_GO:
		case P2P_STATUS_P2P_UNAVAILABLE:
		case P2P_STATUS_CONNECTION_CANCELLED:
		case P2P_STATUS_CONNECTION_FAILED_TIMEOUT:
		case P2P_STATUS_DISCONNECTED:
			// Close connecting progress dialog if showing
			if (owner.progressDialog != null) {
				// The reference is cleared only when the dialog was showing; a dialog that is not
				// showing stays referenced.
				if (owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
					owner.progressDialog = null;
				}
			}
			
			// Show error message
			if (status != ConnectionStatus.P2P_STATUS_CONNECTION_CANCELLED && status != ConnectionStatus.P2P_STATUS_DISCONNECTED) {
				PrintingHelper.createAlertDialog(owner.getActivity(), null, owner.getString(R.string.msg_wifi_p2p_connect_fail), "msg_wifi_p2p_connect_fail", owner.getString(android.R.string.ok), null, false, null, null);
			}
			break;
			
		// Any status not listed leaves the dialog and UI unchanged.
		default:
			break;
		}
	}
}
