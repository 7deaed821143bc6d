/*
 * Connects to one access point on API 29 and later through a WifiNetworkSpecifier request, and
 * keeps the gateway address it finds. connectToNetwork blocks its caller on the shared lock until
 * WifiNetworkCallback reports on the network or three minutes pass. It then checks the available
 * flag and gatewayAddress that the callback wrote. releaseNetwork undoes a request by unbinding
 * the process, unregistering the callback and clearing the gateway; it runs before each new
 * request and on each failure path.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;

@TargetApi(Build.VERSION_CODES.Q)
class SpecifierNetworkManager {
    static final String TAG = "j";

    private final Context context;
    final Object lock = new Object();

    private ConnectivityManager.NetworkCallback networkCallback = null;
    Inet4Address gatewayAddress;
    boolean available = false;

    public SpecifierNetworkManager(Context context) {
        this.context = context;
    }

    final ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void connectToNetwork(MacAddress bssid, String ssid, String password) throws WifiException {
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setBssid(bssid)
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build();
        // Dropping the INTERNET capability lets a local access point without internet access
        // satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();
        // Removes any earlier request first, so only one callback is registered at a time.
        releaseNetwork();
        networkCallback = new WifiNetworkCallback(this);
        try {
            gatewayAddress = null;
            available = false;
            getConnectivityManager().requestNetwork(request, networkCallback);
            synchronized (lock) {
                // Waits up to 180000 ms. A wake-up from onLost or onUnavailable, or the timeout,
                // leaves available false or the gateway null and reaches the throw below.
                lock.wait(3 * 60 * 1000);
                if (!available || gatewayAddress == null) {
                    Log.d(TAG, "Timeout or Fail to get destination address");
                    releaseNetwork();
                    throw new WifiException(ResultCode.RESULT_ERROR_ADD_NETWORK);
                }
            }
        } catch (InterruptedException e) {
            releaseNetwork();
            throw new WifiException(ResultCode.RESULT_ERROR_ADD_NETWORK, e);
        }
    }

    public String getGatewayAddress() {
        // Read into a local once because WifiNetworkCallback writes the field from another thread;
        // the null check and the use then see the same value.
        Inet4Address address = gatewayAddress;
        return address != null ? address.getHostAddress() : null;
    }

    public boolean hasGatewayAddress() {
        return gatewayAddress != null;
    }

    public void releaseNetwork() {
        if (networkCallback != null) {
            ConnectivityManager manager = getConnectivityManager();
            manager.bindProcessToNetwork(null);
            manager.unregisterNetworkCallback(networkCallback);
            gatewayAddress = null;
            networkCallback = null;
        }
    }
}
