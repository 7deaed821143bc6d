/*
 * Redraws the host fragment's Bonjour printer list when a message with what 0 arrives, and ignores
 * other messages.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

    final BonjourFragment host;

    RefreshHandler(BonjourFragment host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            this.host.showBonjourPrinters();
        }
    }
}
