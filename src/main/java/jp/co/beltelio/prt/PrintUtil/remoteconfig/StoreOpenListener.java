/*
 * Update-button handler: on click it opens the store page for the id it resolved when built, then
 * finishes the activity.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.app.Activity;
import android.content.DialogInterface;

class StoreOpenListener implements DialogInterface.OnClickListener {
    final ForceUpdateChecker checker;
    final Activity activity;
    private final String storeId;

    StoreOpenListener(ForceUpdateChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
        // Resolved once at construction, so a later remote config change does not alter which page
        // is opened.
        this.storeId = checker.getStoreId(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        checker.openStore(activity, storeId);
        activity.finish();
    }
}
