/*
 * Runs transferToPrinter on its own thread with the given progress and context. It then hands the
 * returned error and the controller's status, read only after the transfer returns, to
 * postEndPrint.
 */
package jp.co.beltelio.printlib;

import android.content.Context;

class TransferThread extends Thread {
    final TransferJobController controller;
    final PrintJob$Progress progress;
    final Context context;

    TransferThread(TransferJobController controller, PrintJob$Progress progress, Context context) {
        super();
        this.controller = controller;
        this.progress = progress;
        this.context = context;
    }

    @Override
    public void run() {
        PrintController$Error error = this.controller.transferToPrinter(this.progress, this.context);
        this.controller.postEndPrint(error, controller.status);
    }
}
