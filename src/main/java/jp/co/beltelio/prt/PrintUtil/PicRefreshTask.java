/*
 * Runnable that restores the PicActivity scroll position, skipping the restore while the
 * activity's columnWidth is still 0.
 */
package jp.co.beltelio.prt.PrintUtil;

class PicRefreshTask implements Runnable {
    final PicActivity activity;

    PicRefreshTask(PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.columnWidth != 0) {
            activity.restoreScrollPosition();
        }
    }
}
