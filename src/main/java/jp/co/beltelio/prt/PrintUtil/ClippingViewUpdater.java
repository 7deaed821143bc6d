/*
 * Applies the activity's current apex to its clipping view, then posts a LayoutRefreshRunnable
 * through the handler so that re-layout and progress dismissal run on the handler's thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;

class ClippingViewUpdater
implements Runnable {

    final Handler handler;
    final ClippingActivity activity;

    ClippingViewUpdater(final ClippingActivity activity,
                        final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.activity.clippingView.applyApex(this.activity,
                this.activity.currentApex);
        this.handler.post(new LayoutRefreshRunnable(this));
    }
}
