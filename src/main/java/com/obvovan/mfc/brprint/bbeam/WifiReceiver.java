/*
 * Handles the Wi-Fi broadcasts registered by WifiLocalDispatchControl. It looks for the target
 * SSID in the scan results and starts one connection thread at a time, or it reports
 * SSID_NOT_FOUND after too many broadcasts without the SSID.
 */
package com.obvovan.mfc.brprint.bbeam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.obvovan.mfc.brprint.Logger;

class WifiReceiver extends BroadcastReceiver {
	final WifiLocalDispatchControl control;
	WifiReceiver( WifiLocalDispatchControl control ) {
		this.control = control;
	}
	@Override
	public void onReceive( Context context, Intent intent ) {
        Logger.d( TAG, "WifiReceiver#onReceive( " + intent.toString() );
        // already connected to the target, do nothing.
        if( control.mConnectedWifiConfigration != null ) {
            return;
        }
        // 1.find Target SSID
        final ScanResult resultTarget = control.findSSID( control.mTargetSsid );
        // Every broadcast counts, including RSSI and state changes, so the limit is reached after
        // 21 broadcasts, not 21 scans.
        control.nRoopContWiFiSetting++;
        if( resultTarget != null ) {
            // trying to connect target SSID
            if( control.tryConnectSSIDThread != null ) {
                return;  // to running a connecting thread, do nothing.
            }
            control.tryConnectSSIDThread = new Thread( new Runnable() {
                public void run() {
                    control.tryConnectSSID( resultTarget.SSID, control.mTargetPass, control.mTargetIpAddress );
                    // Clearing the field lets a later broadcast start another attempt if this one
                    // ended without a configuration.
                    control.tryConnectSSIDThread = null;
                }
            });
            control.tryConnectSSIDThread.start();
        } else {
            if( control.nRoopContWiFiSetting > mnLOOPM_AX_COU_WIFI_SETTINGT ) {
                // finishCheckWiFi reports only while the listener is still set, so later misses do
                // nothing.
                control.finishCheckWiFi( WifiLocalDispatchControl.WifiLocalDispatchControlListener.SSID_NOT_FOUND );
            }
        }
	}
	final private static String TAG = "WifiLocalDispatchControl";
	final private static int mnLOOPM_AX_COU_WIFI_SETTINGT = 20;
}
