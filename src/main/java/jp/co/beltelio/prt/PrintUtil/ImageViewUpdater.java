/*
 * Shows the activity's current bitmap and fits it to the screen only when it is non-null, then
 * hides the progress view.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class ImageViewUpdater implements Runnable {
    final ImageViewActivity activity;
    ImageViewUpdater(ImageViewActivity a) {
        activity = a;
    }

    public void run() {
        activity.imageView.setImageBitmap(activity.bitmap);
        if (activity.bitmap != null) {
            activity.fitToScreen();
        }
        activity.progressView.setVisibility(View.INVISIBLE);
    }
}
