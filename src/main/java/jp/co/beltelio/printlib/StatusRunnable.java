/*
 * Runnable carrying one progress value; when run, it passes the value to the controller's
 * onTransferProgress.
 */
package jp.co.beltelio.printlib;

class StatusRunnable
implements Runnable
{
    final PrintController controller;
    final float progress;

    StatusRunnable(PrintController controller, float progress)
    {
        this.controller = controller;
        this.progress = progress;
    }

    @Override
    public void run()
    {
        this.controller.onTransferProgress(this.progress);
    }
}
