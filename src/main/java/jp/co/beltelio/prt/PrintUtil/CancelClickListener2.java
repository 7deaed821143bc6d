/*
 * Dialog button handler that sets the working activity's processing flag to true, whichever button
 * index it is given.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
   final WorkingActivity activity;

   CancelClickListener2(WorkingActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.processing = true;
   }
}
