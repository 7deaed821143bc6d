/*
 * Background poll that waits about ten seconds at most for Wi-Fi to become usable, then reports to
 * the handler's thread. Once a second it checks whether Wi-Fi is enabled, and if so it declares
 * success when no networks are configured or when the active network is Wi-Fi. An interruption
 * ends the wait early as a failure. The result is sent as one Message whose arg1 is 1 for success
 * and 0 otherwise.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

class WifiStateWaiter implements Runnable {
    final WifiEnableClickListener owner;
    final WifiManager wifiManager;
    final Handler handler;

    WifiStateWaiter(WifiEnableClickListener o, WifiManager manager, Handler handler) {
        owner = o;
        this.wifiManager = manager;
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean connected = false;
        // The sleep comes before each check, so the first check runs after one second and the
        // tenth after about ten.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                List<WifiConfiguration> wifiConfiguration = wifiManager.getConfiguredNetworks();
                // An empty list of configured networks counts as success as soon as Wi-Fi is
                // enabled, without checking connectivity.
                if (wifiConfiguration.size() == 0) {
                    Log.d("PrintUtil.Util", "Succedd to wi-fi state change.");
                    connected = true;
                    break;
                }
                ConnectivityManager manager = (ConnectivityManager)owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d("PrintUtil.Util", "Succedd to wi-fi state change.");
                    connected = true;
                    break;
                }
            }
            // Only the log text differs on the last pass; the loop ends after i reaches 9 either
            // way.
            if (i == 9) {
                Log.d("PrintUtil.Util", "Timeout to wait for state change.");
            } else {
                Log.d("PrintUtil.Util", "Continue to wait for state change.");
            }
        }
        // The message is sent however the loop ended: by success, by timeout or by interruption.
        Message msg = new Message();
        if (connected) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        handler.sendMessage(msg);
    }
}
