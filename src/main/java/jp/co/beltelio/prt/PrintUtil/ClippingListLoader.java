/*
 * Collects the scan fragment's print URIs, then posts a ShowClippingRunnable to the save
 * listener's handler. That runnable closes the progress dialog and opens the clipping screen on
 * the handler's thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;

import java.util.ArrayList;

class ClippingListLoader implements Runnable {
    final ScanSaveClickListener owner;
    final ProgressDialog dialog;

    ClippingListLoader(ScanSaveClickListener owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ArrayList uris = this.owner.activity.scanFragment.collectPrintUris(this.owner.activity);
        this.owner.handler.post(new ShowClippingRunnable(this, uris));
    }
}
