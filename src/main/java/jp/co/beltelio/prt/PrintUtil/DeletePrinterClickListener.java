/*
 * Dialog button handler that deletes one printer from the history shown by a host activity. On
 * click it sends a DeletePrinter support event when an analytics helper exists, passes the
 * printer's id to PrinterHistory.removeByName, then refreshes the activity's history list so the
 * deleted entry disappears.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

@SuppressWarnings("deprecation")
class DeletePrinterClickListener implements DialogInterface.OnClickListener
{
	final HistoryDeleteListener host;
	final PrinterInfo printer;

	DeletePrinterClickListener(HistoryDeleteListener host, PrinterInfo printer)
	{
		this.host = host;
		this.printer = printer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
		{
			// 削除操作をトラッキングする
            PrintUtilApp app = (PrintUtilApp) host.activity.getApplication();
            AnalyticsTracker2 printHelper = app.getPrintHelper();
            if (printHelper != null)
                printHelper.sendSupportEvent(UiEvent.DeletePrinter);

            PrinterHistory.removeByName(printer.id, host.activity);
			host.activity.refreshHistoryList();
			Log.d("PrintUtil.SelectPrinterActivity", "Printer deleted.");
		}
}
