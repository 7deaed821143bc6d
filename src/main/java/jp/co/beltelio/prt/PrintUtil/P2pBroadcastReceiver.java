/*
 * Handles Wi-Fi Direct broadcasts for a WifiP2pConnector, reading and updating its fields. When
 * P2P is disabled, it cancels the timeout and reports P2P_STATUS_P2P_UNAVAILABLE. A peer change
 * republishes the available printer peers when they differ. A connected network fetches connection
 * info: as a client it records the group owner address and the connected peer, and as group owner
 * it reports failure and removes the group. These requests answer asynchronously, so the
 * connector's fields change after onReceive returns.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;

class P2pBroadcastReceiver extends BroadcastReceiver {
    final WifiP2pConnector manager;

    P2pBroadcastReceiver(WifiP2pConnector manager){
        this.manager = manager;
    }

    //通知が来たとき
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Android端末のWiFi-Direct(P2P)が有効かどうか
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
            // A missing state extra defaults to DISABLED, so an intent without it is treated as
            // P2P being off.
            if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                if (manager.timeout != null){
                    manager.timeout.cancel();
                }
                manager.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_P2P_UNAVAILABLE);
            }

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // ピアがあればcatchして通知
            WifiP2pManager.PeerListListener listener = peers -> {
                ArrayList devices = new ArrayList();
                for (Object peer : peers.getDeviceList()) {
                    WifiP2pDevice device = (WifiP2pDevice) peer;
                    manager.logDeviceInfo(device);
                    // A device counts as a printer when IP_PATTERN finds a match in its
                    // primaryDeviceType; only those in AVAILABLE status are kept.
                    boolean isPrinter = WifiP2pConnector.IP_PATTERN.matcher(device.primaryDeviceType).find();
                    if (isPrinter && device.status == WifiP2pDevice.AVAILABLE) {
                        devices.add(device);
                    }
                }
                // ArrayList.equals compares elements in order, so onPeersChanged fires only when
                // the filtered list changes. The shared list is refilled in place rather than
                // replaced.
                if (!devices.equals(manager.peers)) {
                    manager.peers.clear();
                    manager.peers.addAll(devices);
                    manager.listener.onPeersChanged(manager.peers);
                }
            };
            manager.manager.requestPeers(manager.channel, listener);

        }else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // WiFi-Direct NetworkがEnabledのとき
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Null or not-connected network info is ignored; this branch never reports a
            // disconnect.
            if (networkInfo != null && networkInfo.isConnected()){
                // The timeout is cancelled as soon as a connection exists, before the role is
                // known, so the group-owner case stops it too.
                if (manager.timeout != null){
                    manager.timeout.cancel();
                }
                WifiP2pManager.ConnectionInfoListener listener = info -> {
                    if (!info.isGroupOwner) {
                        //自端末がGroup Ownerでないとき
                        InetAddress ipAddress = info.groupOwnerAddress;
                        Log.d("WiFiP2PConnector", "Group Owner IP Address : " + ipAddress.toString());
                        // Peers are requested again to find the CONNECTED device. Each connected
                        // peer triggers onConnected and a CONNECTED status, and the last one stays
                        // in the connector's fields.
                        WifiP2pManager.PeerListListener peerListener = peers -> {
                            for (Object peer : peers.getDeviceList()) {
                                WifiP2pDevice device = (WifiP2pDevice) peer;
                                //Peerが接続済み
                                if (device.status == WifiP2pDevice.CONNECTED) {
                                    manager.groupOwnerAddress = ipAddress;
                                    manager.connectedDevice = device;
                                    manager.listener.onConnected(ipAddress, device);
                                    manager.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_CONNECTED);
                                }
                            }
                        };
                        manager.manager.requestPeers(manager.channel, peerListener);
                    } else {
                        //自端末がGroup OwnerのときはIPアドレスを取得できないため接続をリセット
                        Log.d("WiFiP2PConnector", "Failed to Acquire IP Address Because of Group Owner Role");
                        // The failure status is reported before removeGroup is asked to tear the
                        // group down.
                        manager.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_CONNECTION_FAILED_GO);
                        manager.removeGroup();
                    }
                };
                manager.manager.requestConnectionInfo(manager.channel, listener);
            }
        }
        //自端末のWiFi-Direct状態が変化したとき
        else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice thisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // The device extra may be absent; only a present one is logged.
            if (thisDevice != null){
                manager.logDeviceInfo(thisDevice);
            }
        }
    }
}
