/*
 * Turns a single tap into a delete prompt when the activity's preview view is a PreviewPageView
 * containing the tap point; only then is the tap consumed and true returned.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PageTapListener extends GestureDetector.SimpleOnGestureListener {
    final SelectPrintPageActivity activity;

    PageTapListener(SelectPrintPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (activity.previewView instanceof PreviewPageView) {
            PreviewPageView page = (PreviewPageView)activity.previewView;
            if (page.containsPoint(e.getX(), e.getY())) {
                activity.showDeleteConfirmation(page);
                return true;
            }
        }
        return false;
    }
}
