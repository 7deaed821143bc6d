/*
 * Handles a tap on the history list by making the tapped entry the current printer. The previously
 * saved printer is added to history first, unless it was joined by NFC direct connection. The
 * tapped printer's id is then removed from history before it is saved as current. A
 * history-selection event is sent if analytics exist, the list and banner are refreshed, and
 * RESULT_OK is set.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class PrinterItemClickListener implements AdapterView.OnItemClickListener
{
    final SelectPrinterActivity activity;

    PrinterItemClickListener(SelectPrinterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long idx)
    {
        // 選択したプリンタの情報を取得して保存します。
        PrinterInfo newInfo = (PrinterInfo)adapterView.getItemAtPosition(i);
        PrinterInfo info = PrinterPreferences.loadPrinterInfo(activity);
        if (info != null) {
            // NFCダイレクト接続以外の現在のプリンタは履歴に残す
            if( info.connectionMethod != PrinterSelectMode.By_NFC_direct ){
                PrinterHistory.addPrinter(info, activity);
            }
        }
        PrinterHistory.removeByName(newInfo.id, activity);
        PrinterPreferences.savePrinterInfo(newInfo, activity);
        AnalyticsTracker2 printHelper = ((PrintUtilApp)activity.getApplication()).getPrintHelper();
        if (printHelper != null) {
            printHelper.sendSelectPrinter(PrinterSelectMode.By_History);
        }
        activity.refreshHistoryList();
        activity.refreshBanner();

        activity.setResult(Activity.RESULT_OK);
    }

}
