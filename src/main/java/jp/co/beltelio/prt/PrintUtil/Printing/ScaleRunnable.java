/*
 * Deferred call that delivers one captured progress value to the owner's pageStore.onProgress when
 * run.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ScaleRunnable implements Runnable {
    final PrintPageDrawer owner;
    final float scale;

    ScaleRunnable(PrintPageDrawer printPageDrawer, float f) {
        this.owner = printPageDrawer;
        this.scale = f;
    }

    @Override
    public void run() {
        this.owner.pageStore.onProgress(this.scale);
    }
}
