/*
 * Posted by PicLoadThread through the activity's handler, so showPhotos runs on that handler's
 * thread.
 */
package jp.co.beltelio.prt.PrintUtil;

class PicRefreshRunnable implements Runnable {
    final PicLoadThread thread;

    PicRefreshRunnable(PicLoadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.activity.showPhotos();
    }
}
