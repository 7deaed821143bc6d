/*
 * Handles confirmed logout: clears the stored OAuth tokens, then finishes the hub with
 * RESULT_SEARCH_CANCEL, which a parent hub instance passes upward so the chain of pages closes.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;

/**
 * Called to confirm logout.
 */

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final CloudServiceHubActivity activity;

    LogoutConfirmListener(CloudServiceHubActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Clear tokens and return.
        new OAuthTokenManager(activity).clearTokens();
        activity.setResult(activity.RESULT_SEARCH_CANCEL);
        activity.finish();
    }
}
