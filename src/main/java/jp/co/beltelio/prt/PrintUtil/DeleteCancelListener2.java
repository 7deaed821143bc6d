/*
 * Dialog click handler that only writes a debug log entry, whatever button index is passed, and
 * changes no state.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

class DeleteCancelListener2 implements DialogInterface.OnClickListener {
    final HistoryDeleteListener activity;

    DeleteCancelListener2(final HistoryDeleteListener activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("PrintUtil.SelectPrinterActivity", "Delete cancelled.");
    }
}
