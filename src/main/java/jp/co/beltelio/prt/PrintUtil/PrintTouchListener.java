/*
 * Records each touched view as the activity's contentView, then passes the event to the activity's
 * gesture detector. The detector's return value says whether the event was consumed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.MotionEvent;
import android.view.View;

class PrintTouchListener implements View.OnTouchListener {
    PrintTouchListener(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.contentView = v;
        return activity.gestureDetector.onTouchEvent(event);
    }

    final PrintActivity activity;
}
