/*
 * A dialog button handler that cancels its dialog, which triggers any cancel listener set on that
 * dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class PrintMenuCancelListener implements DialogInterface.OnClickListener {
    final PrintMenuActivity activity;

    PrintMenuCancelListener(PrintMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

    }
}
