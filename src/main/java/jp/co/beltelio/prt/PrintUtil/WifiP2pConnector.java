/*
 * Manages Wi-Fi Direct discovery and connection to a printer through WifiP2pManager. The
 * constructor gets the manager and a channel on the main looper, and throws WifiP2pInitException
 * if either is unavailable. startReceiver and stopReceiver register and remove a
 * P2pBroadcastReceiver for the four P2P actions. startDiscovery empties the peer list before
 * discovering peers. connectTo starts a connection with a timeout. The package-visible fields
 * (peers, connectedDevice, groupOwnerAddress, timeout) can be reached by the listener and receiver
 * objects that are given this instance.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class WifiP2pConnector {
	private Context context;
	PrinterConnectionListener listener;
	private P2pBroadcastReceiver receiver;

	WifiP2pManager manager;
	WifiP2pManager.Channel channel;
	static final Pattern IP_PATTERN = Pattern.compile("^0{0,3}3");
    WifiP2pDevice connectedDevice = null;
    InetAddress groupOwnerAddress = null;

    ArrayList peers;
	WifiP2pDevice peer = null;

    DelayedAction timeout = null;

    public WifiP2pConnector(Context context, PrinterConnectionListener listener) throws WifiP2pInitException {
		this.context = context;
		this.listener = listener;
		this.receiver = null;

		this.peers = new ArrayList();

    	this.manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (this.manager != null) {
            this.channel = this.manager.initialize(this.context, this.context.getMainLooper(), null);
        }

        if (this.manager== null || this.channel == null) {
        	throw new WifiP2pInitException(this);
        }

	}

	final void logDeviceInfo(WifiP2pDevice device) {
        Log.d("WiFiP2PConnector", "DeviceName : " + device.deviceName);
        Log.d("WiFiP2PConnector", "  Address : " + device.deviceAddress);
        Log.d("WiFiP2PConnector", "  PrimaryType : " + device.primaryDeviceType);
        Log.d("WiFiP2PConnector", "  isGroupOwner : " + device.isGroupOwner());
        Log.d("WiFiP2PConnector", "  Status : " + device.status);
	}

    /**
     * Returns null when the index is past the end of the list. A negative index is passed to
     * ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public WifiP2pDevice getPeer(int index)
    {
        if (this.peers.size() > index)
        {
            return (WifiP2pDevice)this.peers.get(index);
        }
        return null;
    }

    public void connectTo(WifiP2pDevice device) {

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // A group-owner intent of 0 is the lowest value in the 0 to 15 range, so the other device
        // is preferred as group owner. Push-button WPS is used for setup.
        config.groupOwnerIntent = 0;
        config.wps.setup = WpsInfo.PBC;
        this.manager.connect(this.channel, config, new P2pConnectListener(this));
        // The timeout is created after the connect request and kept in a field, so cancelConnect
        // can stop it.
        this.timeout = new DelayedAction(new ConnectionTimeoutListener(this));
        this.timeout.schedule(60);
    }

	public void reportDiscoveredPrinter(String printerLabel, String ipAddress,
                                        String deviceName,
                                        PrinterRegisterHelper registrationHelper, Context context) {

		// Credentials are set with an empty password before the SNMP lookup starts. The label is
		// saved after the lookup has been started.
		registrationHelper.setLoginCredentials(printerLabel, "");
		registrationHelper.startSnmpLookup(PrinterSelectMode.By_BonjourP2p, ipAddress, null, "", 1, deviceName, printerLabel);
		PrinterPreferences.saveBonjourLabel(printerLabel, context);
	}

    /**
     * Does nothing while no device is recorded. A connected device has its group removed. An
     * available or invited device has its pending timeout cancelled and the negotiation cancelled.
     * Other statuses, such as FAILED or UNAVAILABLE, do nothing.
     */
    public void cancelConnect() {

        if (connectedDevice == null)
        {
            return;
        }

        switch (connectedDevice.status) {
        case WifiP2pDevice.CONNECTED:
            removeGroup();
            break;

        case WifiP2pDevice.AVAILABLE:
        case WifiP2pDevice.INVITED:
            if (timeout != null) {
                timeout.cancel();
            }
            this.manager.cancelConnect(this.channel, new CancelP2pNegotiationListener(this));

            break;
        }
    }

	public void removeGroup() {

        manager.removeGroup( channel, new RemoveP2pGroupListener( this ) );
	}

    public WifiP2pDevice getConnectedDevice()
    {
        return connectedDevice;
    }

    public InetAddress getGroupOwnerAddress()
    {
        return groupOwnerAddress;
    }

	public void startReceiver()
    {
		IntentFilter filter = new IntentFilter();
	    filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
	    filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
	    filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
	    filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		// Calling this twice without stopReceiver registers a second receiver and replaces the
		// only reference to the first one.
		this.receiver = new P2pBroadcastReceiver(this);
		this.context.registerReceiver(this.receiver, filter);
	}

    public void startDiscovery()
    {
        // The old peers are cleared first, so the list holds only devices from this discovery.
        this.peers.clear();
        this.manager.discoverPeers(this.channel, new P2pDiscoveryStartListener(this));
    }

	public void stopDiscovery() {
        manager.stopPeerDiscovery( channel, new P2pDiscoveryStopListener( this ) );
	}

	public void stopReceiver() {
		// The null check and the reset make repeated calls harmless. Unregistering a receiver
		// twice would throw IllegalArgumentException.
		if (this.receiver != null) {
			this.context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
	}
}
