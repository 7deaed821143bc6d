package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

/**
 * Message what 0 means the discovered list changed; any other message is ignored.
 */
class OwnerMessageHandler extends Handler {
    final PrinterDiscovery2 owner;

    OwnerMessageHandler(PrinterDiscovery2 owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            owner.refreshPrinters();
        }
    }
}
