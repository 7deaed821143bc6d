/*
 * Shadows WifiP2pManager so discovery succeeds at once and requestPeers reports a fixed list of
 * devices.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Wi-Fi P2P manager shadow, with the peer discovery calls it lacks: discovery starts
 * and stops at once, and requestPeers hands over the peers a test puts in {@link #peers}.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2pPeers extends ShadowWifiP2pManager {
    /**
     * A single static list shared by all instances and tests; nothing here empties it, so each
     * test must clear it.
     */
    static final List<WifiP2pDevice> peers = new ArrayList<>();

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // A null listener is allowed; discovery then just does nothing.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList();
        for (WifiP2pDevice device : peers) {
            // Each device is added as a copy through the list's hidden update method, so later
            // changes to the list entries do not reach what was delivered.
            ReflectionHelpers.callInstanceMethod(list, "update",
                    ReflectionHelpers.ClassParameter.from(WifiP2pDevice.class, new WifiP2pDevice(device)));
        }
        // The listener is called right away, before requestPeers returns.
        listener.onPeersAvailable(list);
    }
}
