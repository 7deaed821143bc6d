/*
 * A double tap toggles the image between 1x and the zoom it last left, which is kept in zoomBase.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewActivity activity;

    ImageDoubleTapListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // 等倍なら前回の倍率へ、それ以外は等倍に戻す
        float n = (activity.zoom == 1f) ? activity.zoomBase : 1f;

        // The old zoom is saved before zoomTo. Example: at 2.5x a tap goes to 1x and stores 2.5,
        // and the next tap returns to 2.5x.
        float old = activity.zoom;
        ImageViewActivity.zoomTo(activity, n);
        activity.zoomBase  = old;
        return true;
    }
}
