/*
 * Runnable that WiFiConnector.disconnect runs on a new thread. It tries to switch back to the
 * network that was current before connecting and disconnects if that fails. It then removes a
 * configuration the connector added itself and sends the outcome to the handler.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.os.Handler;
import android.os.Message;

class DisconnectTask implements Runnable {
    final WiFiConnector connector;
    final Handler handler;

    DisconnectTask(WiFiConnector connector, Handler handler) {
        this.connector = connector;
        this.handler = handler;
    }

    @Override
    public void run() {
        int ret = 0;
        if (connector.currentNetworkId != -1) {
            if (!connector.waitForConnection(connector.currentNetworkId, "")) {
                connector.wifiManager.disconnect();
                // arg1 = 2 is the only value ToastHandler reacts to, by showing its error toast; 0
                // shows nothing.
                ret = 2;
            }
        }
        // 事前に接続したネットワークを削除
        if (connector.addedNetwork) {
            connector.wifiManager.removeNetwork(connector.savedNetworkId);
        }
        Message msg = new Message();
        msg.arg1 = ret;
        handler.sendMessage(msg);
    }
}
