/*
 * Single-tap handler for the print setting preview that reads the view last recorded on the
 * fragment by its touch listener. It opens page selection at page 0 for a PreviewLayout, or at the
 * tapped page of a PreviewPageView.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

    PreviewGestureListener(PrintSettingPreviewFragment listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int page = 0;

        if (listener.view instanceof PreviewLayout) {
            page = 0;
        } else if (listener.view instanceof PreviewPageView) {
            page = ((PreviewPageView) listener.view).getPageAt(e);
            // A negative page means no page was hit, so the tap is not consumed and nothing opens.
            if (page < 0) {
                return false;
            }
        } else {
            // Taps on any other view type are not consumed.
            return false;
        }

        // Opens the page selection at the tapped page.
        listener.startPageSelect(page);
        return true;
    }

    final PrintSettingPreviewFragment listener;
}
