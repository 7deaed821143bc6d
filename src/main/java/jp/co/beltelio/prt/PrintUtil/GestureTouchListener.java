/*
 * Records the touched view on the fragment, then passes the event to the fragment's gesture
 * detector. This lets tap handlers tell which preview view was hit.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final PrintSettingPreviewFragment listener;

    GestureTouchListener(PrintSettingPreviewFragment listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        listener.view = v;
        return listener.gestureDetector.onTouchEvent(event);
    }
}
