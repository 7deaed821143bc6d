package jp.co.beltelio.prt.PrintUtil;

/**
 * Reports a P2P connection timeout to the connector's status listener.
 */
class ConnectionTimeoutListener implements TaskCallback {

    final WifiP2pConnector owner;

    ConnectionTimeoutListener(WifiP2pConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskDone() {
        // Cleans up before notifying, so the listener sees the connector already torn down. The
        // listener is optional.
        this.owner.cancelConnect();
        if (this.owner.listener != null) {
            this.owner.listener.onConnectionStatus(ConnectionStatus.P2P_STATUS_CONNECTION_FAILED_TIMEOUT);
        }
    }
}
