/*
 * Click handler that marks the scan preview as rotated and rotates the page its scan fragment
 * currently shows.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class ScanRefreshListener implements View.OnClickListener {

    final ScanPreviewActivity activity;

    ScanRefreshListener(ScanPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {
        activity.rotated = true;
        activity.scanFragment.rotateCurrent();
    }
}
