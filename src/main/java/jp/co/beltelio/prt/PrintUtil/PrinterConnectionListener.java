/*
 * Callbacks for a connected group owner address and device, the filtered printer peer list, and
 * ConnectionStatus changes.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;
import java.util.List;

public interface PrinterConnectionListener {
    void onConnected(InetAddress ipAddress, WifiP2pDevice device);

    void onPeersChanged(List peers);

    void onConnectionStatus(ConnectionStatus status);
}
