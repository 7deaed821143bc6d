/*
 * Opens a network printer target for the owner on port 515, the standard LPD port, then loads its
 * capabilities and fills in a missing SNMP community. It then hands itself to PrintJobRunnable on
 * the handler's thread. run writes owner.printer and owner.snmpCommunity directly.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.text.TextUtils;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;

class ConnectPrinterTask implements Runnable {
    final String host;

    final String queueName;
    final Handler handler;
    final PrinterSelectMode callback;

    final int mode;

    final PrinterRegisterHelper owner;

    ConnectPrinterTask(
            final PrinterRegisterHelper owner,
            final String host, final String queueName,
            final Handler handler, final PrinterSelectMode callback,
            final int mode) {
        this.owner = owner;
        this.host = host;
        this.queueName = queueName;
        this.handler = handler;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        owner.printer =
                new OutputTargetNetworkPrinter(host,
                        515, queueName);
        owner.loadPrinterCaps();

        // When no community is set and the owner was not cancelled, the model name is used if
        // non-empty, otherwise the host string itself.
        if (TextUtils.isEmpty(owner.snmpCommunity) && !owner.cancelled) {
            owner.snmpCommunity = !owner.modelName.isEmpty()
                    ? owner.modelName : host;
        }
        // Passing this task lets PrintJobRunnable read callback, mode and the other fields, which
        // run itself does not touch.
        handler.post(new PrintJobRunnable(this));
    }
}
