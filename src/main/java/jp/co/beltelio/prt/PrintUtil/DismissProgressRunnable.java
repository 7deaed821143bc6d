/*
 * Runnable for MenuActionTask that dismisses the task's progress dialog only when it exists and is
 * still showing, then passes false to PrintingHelper.setAutoOrientation for the task's activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class DismissProgressRunnable implements Runnable {

    final MenuActionTask owner;

    DismissProgressRunnable(MenuActionTask menuActionTask) {
        owner = menuActionTask;
    }

    @Override
    public void run() {
        ProgressDialog dialog = owner.dialog;
        if (dialog != null && dialog.isShowing()) {
            owner.dialog.dismiss();
        }
        PrintingHelper.setAutoOrientation(owner.activity, false);
    }

}
