/*
 * Finishes a ClippingViewUpdater pass on the handler's thread: it re-lays out the clipping view,
 * passes false to setAutoOrientation and dismisses the activity's progress.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class LayoutRefreshRunnable
implements Runnable {

    final ClippingViewUpdater owner;

    LayoutRefreshRunnable(final ClippingViewUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.clippingView.requestLayout();
        PrintingHelper.setAutoOrientation(this.owner.activity, false);
        this.owner.activity.dismissProgress();
    }
}
