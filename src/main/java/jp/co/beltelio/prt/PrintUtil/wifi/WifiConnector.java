package jp.co.beltelio.prt.PrintUtil.wifi;

import android.content.Context;

/**
 * Common contract for the pre-Q and Q+ connectors that WifiConnectorFactory picks between.
 */
public interface WifiConnector {
    /**
     * Wi-Fi切断
     * @param context Context
     */
    void disconnect(Context context);

    /**
     * Wi-Fi接続
     * @param bssid スキャン用BSSID
     * @param ssid AP名（SSID)
     * @param password パスワード
     * @param destAddr null:接続結果にゲートウェイアドレス返却、指定:接続結果にこの値を返却
     */
    void connect(String bssid, String ssid, String password, String destAddr);

    /**
     * Wi-Fi接続キャンセル
     */
    void cancel();

    /**
     * Wi-Fi接続状態確認
     * @return Wi-Fi接続状態
     */
    boolean isConnected();
}
