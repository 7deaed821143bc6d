/*
 * Reports how a Wi-Fi enable request ended: connected, failed or declined.
 */
package jp.co.beltelio.prt.PrintUtil;

public interface WifiCallback {
    void onConnected();
    void onFailed();
    void onDeclined();
}
