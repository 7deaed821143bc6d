/*
 * Reacts to Wi-Fi Direct broadcasts for a print session. It logs state and device changes, and
 * asks the manager for peers when they change. When a connection comes up, it requests connection
 * info and peers through listener objects that receive this receiver. A disconnect is reported to
 * the session callback. The package-visible host and label fields are shared state, and
 * resolveHost turns a non-null host into a model query on a background thread.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Handler;
import android.util.Log;

public class WifiP2pReceiver extends BroadcastReceiver {
	private Channel channel;
	private WifiP2pManager manager;
	static String TAG = "WifiP2pBroadcastReciever";
	PrintSessionCallback listener;

	public WifiP2pReceiver (WifiP2pManager manager, Channel channel, PrintSessionCallback listener) {
		super();
		this.manager = manager;
		this.channel = channel;
		this.listener = listener;
	}

	/**
	 * Both stay null until set from outside this class, and resolveHost does nothing while host is
	 * null.
	 */
	String host = null;
	String label = null;

    final void resolveHost() {
		if (host != null) {
		    host = host.replace("/", "");

			// The Handler binds to the calling thread's Looper, so this must run on a thread that
			// has one. The query gets the Handler along with this receiver.
			Handler h = new Handler();
	        Thread thread = new Thread(new PrinterModelQuery(this, h));
	        thread.start();
		}
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onRecieve:" + action.toString());

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
		    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
		    if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
			    Log.d(TAG, "Wifi P2P State Changed:" + state);
		    } else {
			    Log.d(TAG, "Wifi P2P State Changed:ENABLED");
		    }
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
		    // through requestPeers()
			if (manager != null) {
				manager.requestPeers(channel, new PeerListLogger(this));
			}
		    Log.d(TAG, "P2P peers changed");
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
		    if (manager == null) {
		    	return;
		    }
		    NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

		    if (networkInfo.isConnected()) {
			    // we are connected with the other device, request connection
					// info to find group owner IP
		    	manager.requestConnectionInfo(channel, new GroupOwnerAddressListener(this));

		    	manager.requestPeers(channel, new PeerDeviceListener(this));
		    } else {
		            // It's a disconnect
		        listener.onChannelDisconnected();
		    }
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			Log.d(TAG, "Wifi P2p This Device Changed.");
		}
	}

}
