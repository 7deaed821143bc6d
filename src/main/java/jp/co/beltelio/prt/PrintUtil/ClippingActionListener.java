/*
 * Resets the apex points of the clipping view when the bound view is clicked, and does nothing
 * while the activity has no clipping view.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class ClippingActionListener implements View.OnClickListener {

    final ClippingActivity activity;

    ClippingActionListener(ClippingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.clippingView != null) {
            activity.clippingView.resetApex();
        }
    }
}
