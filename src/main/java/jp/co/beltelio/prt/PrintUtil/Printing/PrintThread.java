/*
 * Runs a print job off the caller's thread through PrintController.runPrint. Only when the job
 * fails or the controller was cancelled does it post the result to the controller's handler; a
 * clean run posts nothing.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

class PrintThread extends Thread {

    final PrintController controller;
    final Context context;

    PrintThread(PrintController controller, Context context) {
        super();
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void run() {
        Log.v("PrintController", "thread: enter.");

        final PrintError result = PrintController.runPrint(controller, context);
        if (result != PrintError.no_error || controller.isCancelled())
            controller.handler.post(new ResultDelivery(this, result));

        Log.v("PrintController", "thread: exit.");
    }
}
