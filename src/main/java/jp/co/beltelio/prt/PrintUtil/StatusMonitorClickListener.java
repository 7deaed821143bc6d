/*
 * On click, asks the printer config, when present, to send an UPDATE status, then cancels the
 * activity's running tasks before starting status polling again.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class StatusMonitorClickListener
implements View.OnClickListener {

    final StatusMonitorActivity activity;

    StatusMonitorClickListener(final StatusMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (activity.printerConfig != null) {
            activity.printerConfig.sendStatus(PrinterItem.UPDATE, null);
        }

        activity.cancelAllTasks();
        activity.startStatusPolling();
    }
}
