/*
 * Connects to a printer's Wi-Fi network through SpecifierNetworkManager, written for Android Q.
 * connect does the work on a background thread: it checks Wi-Fi and location prerequisites, fills
 * in a missing SSID or BSSID by scanning, and asks the manager to join. It then posts a result
 * code and the printer IP to the callback on the handler's thread. isConnected, disconnect and the
 * fallback IP all use that manager's network state.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.MacAddress;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

@TargetApi(Build.VERSION_CODES.Q)
class WifiConnector2 implements WifiConnector {
    private static final String TAG = "s";
    /**
     * Created with the constructing thread's looper, so that thread must have one, and callbacks
     * run on it.
     */
    private final Handler handler = new Handler();
    private final Context context;
    private final ResultCallback callback;
    private final SpecifierNetworkManager store;

    WifiConnector2(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.store = new SpecifierNetworkManager(context);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void disconnect(Context context) {
        store.releaseNetwork();
    }

    /**
     * Returns 0 on success, 1 for bad input, 2 for any unexpected throwable, or the
     * WifiException's own code.
     */
    private int connectAndGetResult(String bssid, String ssid, String key) {
        // 1: missing key, or neither BSSID nor SSID given
        if (key == null || key.length() == 0) return 1;
        if (bssid == null && ssid == null) return 1;
        try {
            WifiManager wifiManager = checkWifiReady();
            // At least one of ssid and bssid is known here, and the missing one is looked up by
            // scan: given only a BSSID, the scanner supplies the SSID and the given BSSID is kept.
            final String ssidTmp = ssid == null ? resolveSsid(wifiManager, bssid) : ssid;
            final String bssidTmp = bssid == null ? resolveBssid(wifiManager, ssidTmp) : bssid;
            // A malformed BSSID makes MacAddress.fromString throw, which ends in code 2.
            store.connectToNetwork(MacAddress.fromString(bssidTmp), ssidTmp, key);
            return 0;
        } catch (WifiException e) {
            return e.toCode();
        } catch (Throwable t) {
            // 2: unexpected failure
            return 2;
        }
    }

    @Override
    public void connect(final String bssid, final String ssid, final String key, final String ipAddress) {
        Log.d(TAG, "connect start(BSSID(MAC Address):" + bssid + "/ssid:" + ssid + "/IP Address:" + ipAddress + ")");
        Log.d(TAG, "WiFiConnector connect start");
        new Thread(() -> {
            String ipAddressG = ipAddress;
            final int result = connectAndGetResult(bssid, ssid, key);
            // The gateway address stands in as the printer IP when none is given, even if the
            // connection attempt failed.
            if (ipAddressG == null) {
                ipAddressG = getIpAddress();
            }
            Log.d(TAG, "Printer IP Address:" + ipAddressG);
            final String resultIpAddress = ipAddressG;
            handler.post(() -> callback.onResult(result, resultIpAddress));
        }).start();
    }

    @Override
    public boolean isConnected() {
        return store.hasGatewayAddress();
    }

    private String getIpAddress() {
        return store.getGatewayAddress();
    }

    private String resolveBssid(WifiManager wifiManager, String ssid) throws WifiException {
        return new WifiScanner(context, wifiManager).getBssidForSsid(ssid);
    }

    private String resolveSsid(WifiManager wifiManager, String bssid) throws WifiException {
        return new WifiScanner(context, wifiManager).getSsidForBssid(bssid);
    }

    /**
     * Checks run in order Wi-Fi, location permission, location service; the first one that fails
     * sets the code.
     */
    private WifiManager checkWifiReady() throws WifiException {
        if (!PrintingHelper.isWifiEnabled(context)) throw new WifiException(ResultCode.RESULT_ERROR_WIFI_OFF);
        if (!PrintingHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new WifiException(ResultCode.RESULT_ERROR_NO_LOCATION_PERMISSION);
        }
        if (!PrintingHelper.isGpsEnabled(context)) throw new WifiException(ResultCode.RESULT_ERROR_LOCATION_SERVICE_OFF);
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
