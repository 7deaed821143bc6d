/*
 * Delete button handler that sends a DELETE status through the printer config when one exists. It
 * then asks the activity to confirm deleting the printer in either case.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class StatusMonitorDeleteListener implements View.OnClickListener
{
	StatusMonitorDeleteListener(StatusMonitorActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		if (activity.printerConfig != null) {
			activity.printerConfig.sendStatus(PrinterItem.DELETE, null);
		}
		activity.confirmDeletePrinter();
	}

	final StatusMonitorActivity activity;
}
