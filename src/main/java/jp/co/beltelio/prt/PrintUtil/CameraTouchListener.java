/*
 * Takes a photo on each finger-down event and consumes it by returning true; every other action is
 * passed on unhandled.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.MotionEvent;
import android.view.View;

class CameraTouchListener implements View.OnTouchListener {
    final SimpleCameraActivity activity;
    CameraTouchListener(SimpleCameraActivity act) {
        activity = act;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.takePhoto();
            return true;
        }

        return false;
    }
}
