/*
 * Handles the cancel button of the logout confirmation by only logging, so the stored tokens and
 * the page stay as they are.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Called to cancel logout.
 */

class LogoutCancelListener implements DialogInterface.OnClickListener {

    final CloudServiceHubActivity activity;

    LogoutCancelListener(CloudServiceHubActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Log.d(activity.TAG, " CSH Logout cancelled.");
    }
}
