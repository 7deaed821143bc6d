/*
 * Implements two-finger pinch zoom for ImageViewActivity, after first offering each event to its
 * gesture detector. A second finger going down records the finger distance in lastFocusX and the
 * current zoom in lastFocusY, and sets isScaleChanged. Moves then scale from those saved values,
 * and lifting any finger ends the pinch. The activity fields carry this state between events.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.MotionEvent;
import android.view.View;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ImageZoomTouchListener implements View.OnTouchListener {
    final ImageViewActivity activity;

    ImageZoomTouchListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ダブルタップイベントが発生した場合、そちらで処理をする想定
        if (activity.gestureDetector.onTouchEvent(event)){
            return true;
        }
        // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        int masked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (masked){
            //マルチタッチイベント
            case MotionEvent.ACTION_POINTER_DOWN:
                // 1本目の指で下げたあと2本目の指が降ろされたのを検知
                if (PrintingHelper.callForInt(event,"getPointerCount", 0) == 2){
                    // 2本の指の間隔を記録
                    activity. lastFocusX = ImageViewActivity.distanceBetweenFingers(this.activity, event);
                    // 指の間隔が50より大きい場合に拡大縮小を開始
                    if (activity.lastFocusX > 50) {
                        activity.lastFocusY = activity.zoom;
                        activity.isScaleChanged = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The lastFocusX check also keeps the division below from dividing by zero.
                if (!activity.isScaleChanged || activity.lastFocusX <= 0) break;

                // 開始時の倍率×(現在の2本の指の幅÷開始時の2本の指の幅)が新たな倍率になる
                float d = ImageViewActivity.distanceBetweenFingers(this.activity, event) / activity.lastFocusX;
                // Example: a pinch starts 200 apart at zoom 1.5; at 300 apart d is 1.5, so zoomTo
                // receives 2.25.
                ImageViewActivity.zoomTo(this.activity, activity.lastFocusY * d);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (activity.isScaleChanged) {
                    activity.isScaleChanged = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
