/*
 * Dialog button handler that cancels the dialog for any button, so the dialog's cancel listener,
 * if any, runs.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {
   final PrintMenuActivity activity;

   CancelDialogListener3(PrintMenuActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
