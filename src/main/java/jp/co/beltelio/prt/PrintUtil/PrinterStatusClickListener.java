/*
 * Opens the status monitor for one row of the printer list. The row position is fixed when the
 * listener is created; on a click the listener reads that row's item from the adapter and passes
 * it to StatusMonitorActivity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.view.View;

class PrinterStatusClickListener implements View.OnClickListener {
    final PrinterListAdapter adapter;
    final int position;

    PrinterStatusClickListener(PrinterListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PrinterInfo target = (PrinterInfo) adapter.getItem(this.position);
        Intent intent = new Intent(this.adapter.context, StatusMonitorActivity.class);
        // PrinterInfo goes in as an extra, and the extra "key_is_select_printer" is set to 1.
        intent.putExtra("key_status_printer_info", target);
        intent.putExtra("key_is_select_printer", 1);
        this.adapter.context.startActivity(intent);
    }
}
