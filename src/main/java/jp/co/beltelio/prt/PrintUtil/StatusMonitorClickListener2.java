/*
 * Opens StatusMonitorActivity for the saved printer when clicked. It is started through the
 * fragment with REQUEST_CODE_PRINTER_INFO, so the result returns to the fragment's
 * onActivityResult.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class StatusMonitorClickListener2 implements View.OnClickListener {
    final PrinterBannerFragment fragment;
    final Activity activity;

    StatusMonitorClickListener2(PrinterBannerFragment printerBannerFragment, Activity activity) {
        this.fragment = printerBannerFragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Read anew on every click, so the latest saved printer is sent.
        PrinterInfo printerInfo = PrinterPreferences.loadPrinterInfo(this.activity);
        Intent intent = new Intent(this.activity, StatusMonitorActivity.class);
        intent.putExtra("key_status_printer_info", printerInfo);
        intent.putExtra("key_is_select_printer", 0);
        this.fragment.startActivityForResult(intent, PrinterBannerFragment.REQUEST_CODE_PRINTER_INFO);
    }
}
