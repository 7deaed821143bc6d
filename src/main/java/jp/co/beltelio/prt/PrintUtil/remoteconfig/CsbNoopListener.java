/*
 * Dialog click handler that does nothing, used when the disabled dialog should leave the activity
 * open.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.content.DialogInterface;

class CsbNoopListener implements DialogInterface.OnClickListener {
    final CsbChecker checker;

    CsbNoopListener(CsbChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
