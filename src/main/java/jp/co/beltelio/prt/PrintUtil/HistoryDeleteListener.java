/*
 * Long-press handler for the printer history list. It builds a confirmation message naming the
 * pressed printer's id and opens a yes/no dialog whose listeners receive this object, plus the
 * item for the yes path.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class HistoryDeleteListener implements android.widget.AdapterView.OnItemLongClickListener {

  final SelectPrinterActivity activity;
  
  HistoryDeleteListener(SelectPrinterActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter must hold PrinterInfo entries; any other item type fails this cast.
    PrinterInfo item = (PrinterInfo) parent.getItemAtPosition(position);
    String message = activity.getString(R.string.select_printer_delete_item) + "\n\n" +
        activity.getString(R.string.printer_name) + "\n" + item.id;
    DeletePrinterClickListener yesListener = new DeletePrinterClickListener(this, item);
    DeleteCancelListener2 cancelListener = new DeleteCancelListener2(this);

    PrintingHelper.createAlertDialog(activity, null, message,
        "confirm_delete_printer_from_history",
        activity.getString(R.string.item_yes), activity.getString(R.string.item_no), true,
        yesListener, cancelListener);
    // Returning true reports the long click as consumed, so it is not handled further.
    return true;
  }
}
