/*
 * Dialog click handler that finishes the activity it was built with, whichever button it is
 * attached to.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.app.Activity;
import android.content.DialogInterface;

class CsbExitListener implements DialogInterface.OnClickListener {
    final CsbChecker checker;
    final Activity activity;

    CsbExitListener(CsbChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
