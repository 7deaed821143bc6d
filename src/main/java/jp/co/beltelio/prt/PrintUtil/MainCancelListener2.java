/*
 * Dialog button handler that cancels its dialog, which runs the dialog's cancel listener if one is
 * set.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class MainCancelListener2 implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainCancelListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
