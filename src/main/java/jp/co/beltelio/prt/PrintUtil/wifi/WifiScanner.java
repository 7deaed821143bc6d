/*
 * Runs one blocking Wi-Fi scan in its constructor and then answers SSID and BSSID lookups against
 * the stored results. The one-permit semaphore is taken before startScan, so the second, timed
 * acquire succeeds only after ScanReceiver releases it on the results broadcast. Timeout,
 * interruption or a NullPointerException become WifiException with RESULT_ERROR_UNKNOWN, and
 * lookups that match nothing throw RESULT_ERROR_AP_NOT_FOUND.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class WifiScanner {
    static final String TAG = "f";

    BroadcastReceiver scanReceiver = null;
    final Semaphore scanLock = new Semaphore(1);
    private List scanResults = null;

    public WifiScanner(Context context, WifiManager wifiManager) throws WifiException {
        performScan(context, wifiManager);
    }

    private void performScan(Context context, WifiManager wifiManager) throws WifiException {
        scanReceiver = new ScanReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        try {
            context.registerReceiver(scanReceiver, filter);
            scanLock.acquire();
            wifiManager.startScan();
            // Waits at most 30 seconds; on failure the finally block still unregisters the
            // receiver.
            if (!scanLock.tryAcquire(30, TimeUnit.SECONDS)) {
                throw new WifiException(ResultCode.RESULT_ERROR_UNKNOWN);
            }
            scanResults = wifiManager.getScanResults();
            // Returns the permit so the semaphore is back at one.
            scanLock.release();
        } catch (NullPointerException | InterruptedException e) {
            throw new WifiException(ResultCode.RESULT_ERROR_UNKNOWN, e);
        } finally {
            context.unregisterReceiver(scanReceiver);
        }
    }

    public String getBssidForSsid(String ssid) throws WifiException {
        // The first result with an exactly equal SSID wins; no quoting is applied here.
        for (ScanResult result : (List<ScanResult>) scanResults) {
            if (result.SSID.equals(ssid)) {
                Log.d(TAG, "BSSID found:" + result.BSSID + "(" + result.SSID + ")");
                return result.BSSID;
            }
        }
        throw new WifiException(ResultCode.RESULT_ERROR_AP_NOT_FOUND);
    }

    public String getSsidForBssid(String bssid) throws WifiException {
        for (ScanResult result : (List<ScanResult>) scanResults) {
            if (result.BSSID.equals(bssid)) {
                Log.d(TAG, "SSID found:" + result.SSID + "(" + result.BSSID + ")");
                return result.SSID;
            }
        }
        throw new WifiException(ResultCode.RESULT_ERROR_AP_NOT_FOUND);
    }
}
