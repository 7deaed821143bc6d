/*
 * Scan-results receiver for WiFiConnector. On the broadcast it unregisters itself through the
 * connector's scanReceiver field and sets scanCompleted, which connectInternal's scan loop polls
 * once a second.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScanCompletionReceiver extends BroadcastReceiver {
    final WiFiConnector connector;

    ScanCompletionReceiver(WiFiConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connector.scanReceiver != null) {
            Log.d(connector.TAG,"Broadcast Receiver received");
            connector.context.unregisterReceiver(connector.scanReceiver);
            connector.scanCompleted = true;
        }
    }
}
