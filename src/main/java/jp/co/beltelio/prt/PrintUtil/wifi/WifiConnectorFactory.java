/*
 * Picks the connector by OS level: API 29 (Q) and above get WifiConnector2, older releases get
 * WiFiConnector.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.content.Context;
import android.os.Build;

public class WifiConnectorFactory {

    public static WifiConnector create(Context context, ResultCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new WifiConnector2(context, callback);
        } else {
            return new WiFiConnector(context, callback);
        }
    }
}
