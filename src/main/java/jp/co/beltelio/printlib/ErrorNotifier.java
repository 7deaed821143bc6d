/*
 * Runnable that hands one print error back to the controller: when run, it calls finish with that
 * error and the controller's current status.
 */
package jp.co.beltelio.printlib;

class ErrorNotifier implements Runnable
{
    final PrintControllerThread thread;
    final PrintController$Error error;

    ErrorNotifier(PrintControllerThread thread, PrintController$Error error)
    {
        this.thread = thread;
        this.error = error;
    }

    @Override
    public void run()
    {
        final PrintController controller = this.thread.controller;
        controller.finish(error, controller.status);
    }
}
