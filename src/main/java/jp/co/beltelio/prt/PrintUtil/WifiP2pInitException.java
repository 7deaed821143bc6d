/*
 * Signals failed Wi-Fi P2P initialization, keeping the WifiP2pConnector involved in its service
 * field.
 */
package jp.co.beltelio.prt.PrintUtil;

public class WifiP2pInitException extends Exception {

    final WifiP2pConnector service;

    public WifiP2pInitException(WifiP2pConnector service) {
        super("Failed to Initialize Wi-Fi P2P Service.");
        this.service = service;
    }
}
