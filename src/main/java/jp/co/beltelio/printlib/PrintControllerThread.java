/*
 * Worker thread that runs the controller's doPrint with the stored context. It then posts an
 * ErrorNotifier carrying the returned error to the controller's handler, instead of finishing the
 * job on this thread.
 */
package jp.co.beltelio.printlib;

import android.content.Context;
import android.util.Log;

class PrintControllerThread extends Thread
{
    final PrintController controller;
    final Context context;

    PrintControllerThread(PrintController controller, Context context)
    {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void run()
    {
        final String TAG = "PrintUtil.PrintController";

        Log.v(TAG, "thread: enter.");

        final PrintController$Error error = controller.doPrint(this.context);

        controller.handler.post(new ErrorNotifier(this, error));

        Log.v(TAG, "thread: exit.");
    }
}
