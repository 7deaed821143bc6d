/*
 * Listener for connection state changes: connecting, connected and disconnected.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface ConnectionCallback {
    void onConnecting();

    void onConnected();

    void onDisconnected();
}
