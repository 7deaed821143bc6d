package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

/**
 * Message what 0 means timeout; any other message is ignored.
 */
class OwnerMessageHandler extends Handler {
    final PrinterOwner owner;

    OwnerMessageHandler(PrinterOwner owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            owner.onTimeout();
        }
    }
}
