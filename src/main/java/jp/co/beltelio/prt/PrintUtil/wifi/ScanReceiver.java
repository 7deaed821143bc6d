/*
 * Scan-results receiver for WifiScanner: each broadcast releases the scanner's semaphore.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScanReceiver extends BroadcastReceiver {
    final WifiScanner scanner;

    ScanReceiver(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (scanner.scanReceiver != null) {
            Log.d(WifiScanner.TAG, "Broadcast Receiver received");
            // This release lets performScan's timed tryAcquire succeed, so it can read the
            // results.
            scanner.scanLock.release();
        }
    }
}
