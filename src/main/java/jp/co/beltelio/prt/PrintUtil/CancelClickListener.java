/*
 * Handles the negative button of the support-code dialog by calling sendPincodeCancel on the
 * shared AnalyticsTracker2, whatever button index or dialog is passed in.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SupportCodeDialog owner;
    final AnalyticsTracker2 host;

    CancelClickListener(SupportCodeDialog owner, AnalyticsTracker2 host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.sendPincodeCancel();
    }
}
