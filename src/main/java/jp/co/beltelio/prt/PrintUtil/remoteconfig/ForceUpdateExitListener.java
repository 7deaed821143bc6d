/*
 * Click handler for the force-update dialog that finishes the activity it was built with,
 * regardless of which button triggered it.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.app.Activity;
import android.content.DialogInterface;

class ForceUpdateExitListener implements DialogInterface.OnClickListener {
    final ForceUpdateChecker checker;
    final Activity activity;

    ForceUpdateExitListener(ForceUpdateChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
