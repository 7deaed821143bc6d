/*
 * Network callback that SpecifierNetworkManager passes to requestNetwork. It shares that manager's
 * lock with connectToNetwork, which waits on it. On the first availability it binds the process to
 * the network, records an IPv4 gateway, sets available and wakes the waiter. Loss or
 * unavailability only wake the waiter, which then finds available false or the gateway missing and
 * fails.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;

class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    final SpecifierNetworkManager owner;

    WifiNetworkCallback(SpecifierNetworkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.d(SpecifierNetworkManager.TAG, "NetworkCallback#onAvailable()");
        synchronized (owner.lock) {
            // Later onAvailable calls are ignored, so the first binding and gateway stay.
            if (owner.available) {
                return;
            }
            owner.getConnectivityManager().bindProcessToNetwork(network);
            LinkProperties linkProperties = owner.getConnectivityManager().getLinkProperties(network);
            if (linkProperties != null && linkProperties.getRoutes().size() > 0) {
                // Each IPv4 gateway overwrites the one before, so the last one wins; with none,
                // the gateway stays null and connectToNetwork throws.
                for (RouteInfo route : linkProperties.getRoutes()) {
                    InetAddress address = route.getGateway();
                    if (address instanceof Inet4Address) {
                        owner.gatewayAddress = (Inet4Address) address;
                    }
                }
            }
            owner.available = true;
            owner.lock.notifyAll();
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.d(SpecifierNetworkManager.TAG, "NetworkCallback#onLost()");
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.d(SpecifierNetworkManager.TAG, "NetworkCallback#onUnavailable()");
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
