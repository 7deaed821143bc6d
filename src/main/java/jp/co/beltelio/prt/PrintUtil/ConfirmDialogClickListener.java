/*
 * Click handler for a two-field dialog. It asks the activity to validate both inputs and dismisses
 * the dialog only when that check returns true, so rejected input keeps the dialog open for
 * correction.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ConfirmDialogClickListener implements View.OnClickListener {

  final WebActivity activity;
  final EditText firstInput;
  final EditText secondInput;
  final AlertDialog dialog;
  
  ConfirmDialogClickListener(WebActivity activity, EditText firstInput, EditText secondInput,
      AlertDialog dialog) {
    this.activity = activity;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if (activity.validateBookmarkInput(firstInput, secondInput)) {
      dialog.dismiss();
    }
  }

}
