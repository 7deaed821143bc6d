/*
 * Background loader for PicActivity that loads photos only when the list is empty, posts a
 * PicRefreshRunnable through the activity's handler, then clears loaderThread.
 */
package jp.co.beltelio.prt.PrintUtil;

class PicLoadThread extends Thread {
    final PicActivity activity;

    PicLoadThread(PicActivity picActivity) {
        activity = picActivity;
    }

    @Override
    public void run() {
        if (activity.photos.size() == 0)
            activity.loadPhotos();

        activity.handler.post(new PicRefreshRunnable(this));

        activity.loaderThread = null;
    }
}
