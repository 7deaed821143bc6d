/*
 * Handles Wi-Fi Direct broadcasts; state and peer changes are only logged. On a connection, it
 * requests connection info and the peer list asynchronously, and the callbacks store the group
 * owner's address and the connected device's name in shared fields. When both are set,
 * sendActivity sends an SNMP query to that address and reports the device to the listener only if
 * the reply text contains one of a fixed set of substrings. A lost connection is reported through
 * onChannelDisconnected.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.AsyncGetSnmpRequest;

import org.snmp4j.smi.VariableBinding;

public class WifiP2pBroadcastReciever extends BroadcastReceiver {

	private static String TAG = "WifiP2pBroadcastReciever";

	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	private WifiP2pListener listener;
	/**
	 * Set from separate asynchronous callbacks and kept across broadcasts; sendActivity acts only
	 * once both are non-null.
	 */
	private String ipAddress = null;
	private String devName = null;

	public interface WifiP2pListener {
	    public void onChannelDisconnected();
	    public void setWifiDirectDevice(String devName, String ipAddress,
	    		String deviceDescr);
	}

	public WifiP2pBroadcastReciever(WifiP2pManager _manager,
			WifiP2pManager.Channel _channel,
			WifiP2pListener _listener)
	{
		this.manager = _manager;
		this.channel = _channel;
		this.listener = _listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		Log.d(TAG, "onRecieve:" + action.toString());

		if(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
		{
			// Only logged; -1 is the default when the extra is absent.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				Log.d(TAG, "Wifi P2P State Changed:ENABLED");
			} else {
				Log.d(TAG, "Wifi P2P State Changed:" + state);
			}
		}
		else if(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
		{
			// Peers are requested here only to log the connected ones; nothing is stored.
			if(manager != null) {
				manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
					@Override
					public void onPeersAvailable(WifiP2pDeviceList peers) {
						Log.d(TAG, "onPeersAvailable.");
						Collection<WifiP2pDevice> peerList = peers.getDeviceList();

						for(WifiP2pDevice dev : peerList) {
							if(dev.status == WifiP2pDevice.CONNECTED) {
								Log.d(TAG, "Connected Device is found:" + dev.deviceName);
							}
						}
					}
				});
			}
			Log.d(TAG, "P2P peers changed");

		}
		else if(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
		{
			if(manager == null) {
				// do nothing
			}
			else
			{
				// Its connected state decides between fetching connection details and reporting a
				// disconnect.
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if(networkInfo.isConnected())
				{
					// Connection info and the peer list arrive in no set order, so both callbacks
					// call sendActivity and the later one finds both fields set.
					manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
						@Override
						public void onConnectionInfoAvailable(WifiP2pInfo info) {
							Log.d(TAG, "onConnectionInfoAvailable");
							// The address is kept only when the other side owns the group;
							// otherwise ipAddress keeps any earlier value.
							if(!info.isGroupOwner) {
								ipAddress = info.groupOwnerAddress.toString();
								Log.d(TAG, "Group Owner IP Address:" + info.groupOwnerAddress.toString());
							}
							sendActivity();
						}
					});
					manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
						@Override
						public void onPeersAvailable(WifiP2pDeviceList peers) {
							Log.d(TAG, "onPeersAvailable.");
							Collection<WifiP2pDevice> peerList = peers.getDeviceList();

							for(WifiP2pDevice dev : peerList) {
								if(dev.status == WifiP2pDevice.CONNECTED) {
									devName = dev.deviceName;
									Log.d(TAG, "Connected Device is found:" + dev.deviceName);
								}
								// Runs once per listed peer, connected or not, so several peers
								// can start several SNMP queries once both fields are set.
								sendActivity();
							}
						}
					});
				}
				else
				{
					// ipAddress and devName are not cleared here.
					listener.onChannelDisconnected();
				}
			}
		}
		else if(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action))
		{
			Log.d(TAG, "Wifi P2p This Device Changed.");
		}
	}

	private void sendActivity() {
		// InetAddress.toString gives hostname/address text, so the slash is removed before the
		// address is used as the query target.
		if(devName != null && ipAddress != null) {
				//SnmpGetして対象メーカーの機器でなかったら設定しない
				ipAddress = ipAddress.replace("/", "");
				AsyncGetSnmpRequest snmpGetRequest = new AsyncGetSnmpRequest(new AsyncGetSnmpRequest.SnmpCompleteListener() {
					@Override
					public void onGetStrArrayCompleted(ArrayList<VariableBinding>response) {

						String sysName = null;
						if(response != null)
						{
							if(!response.isEmpty())
							{
								// The value of the first returned binding, as text, is taken as
								// the device's system name.
								sysName = response.get(0).getVariable().toString();
							}
						}

						if(sysName != null && response != null)
						{
							// Upper-cased with the default locale so the check ignores case; a
							// reply that matches none of the four substrings is dropped without
							// notice.
							String sysNameUpperCase = sysName.toUpperCase(Locale.getDefault());
							//メーカーチェック(暫定版)
							if(sysNameUpperCase.contains("FUJI XEROX") ||
									sysNameUpperCase.contains("NEC")||
									sysNameUpperCase.contains("FX DOCU")||
									sysNameUpperCase.contains("FX APEOS")){
								listener.setWifiDirectDevice(devName, ipAddress, sysName);
							}
						}

					}
				});
				// Queries the stored address with a fixed OID and the community string public; the
				// result arrives in onGetStrArrayCompleted.
				snmpGetRequest.execute(ipAddress, "1.3.6.1.2.1.1.1", "public");
		}
	}
}
