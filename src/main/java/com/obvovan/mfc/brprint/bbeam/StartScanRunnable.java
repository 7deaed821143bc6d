/*
 * Drives periodic Wi-Fi scanning for a WifiLocalDispatchControl: unless the control has shut down
 * or already holds a connected configuration, each run starts a scan and reposts the control's
 * scan runnable 500 ms later.
 */
package com.obvovan.mfc.brprint.bbeam;

import com.obvovan.mfc.brprint.Logger;

class StartScanRunnable implements Runnable {
	final WifiLocalDispatchControl control;

	StartScanRunnable( WifiLocalDispatchControl control ) {
		this.control = control;
	}
	@Override
	public void run() {
		if( control.trueIfShutdown )
			return;
        Logger.d( TAG, "startScan()" );
        // wifiManager
        if( control.mConnectedWifiConfigration == null ) {
            Logger.w( TAG, "mConnectedWifiConfigration == null" );
            control.mWifiManager.startScan();
            control.mHandler.postDelayed( control.mStartScanRunnable, WIFI_SCANSTART_INTERVAL );
        }
	}
	final private static String TAG = "WifiLocalDispatchControl";
	final private static int WIFI_SCANSTART_INTERVAL = 500;
}
