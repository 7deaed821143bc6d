/*
 * Runnable carrying one progress value; when run, it passes the value to the controller's
 * notifyProgress.
 */
package jp.co.beltelio.printlib;

class ProgressRunnable
implements Runnable
{
    final PrintController controller;
    final float progress;

    ProgressRunnable(PrintController controller, float progress)
    {
        this.controller = controller;
        this.progress = progress;
    }

    @Override
    public void run()
    {
        this.controller.notifyProgress(this.progress);
    }
}
