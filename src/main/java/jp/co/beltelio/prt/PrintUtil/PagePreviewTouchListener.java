/*
 * Touch relay that records the touched preview view on the activity, then passes the event to the
 * activity's gesture detector and returns whether the detector consumed it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.MotionEvent;
import android.view.View;

class PagePreviewTouchListener implements View.OnTouchListener {
    final SelectPrintPageActivity activity;

    PagePreviewTouchListener(SelectPrintPageActivity activity) { this.activity = activity; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.previewView = v;
        return activity.gestureDetector.onTouchEvent(event);
    }
}
