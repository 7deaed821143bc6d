/*
 * Runnable that hides ImageViewActivity's progress view; it touches a view, so it must run on the
 * UI thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class ImageViewHider implements Runnable {
    final ImageViewActivity activity;
    ImageViewHider(ImageViewActivity a) {
        activity = a;
    }

    public void run() {
        activity.progressView.setVisibility(View.INVISIBLE);
    }
}
