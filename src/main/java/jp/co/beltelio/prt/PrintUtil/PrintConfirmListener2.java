/*
 * Dialog button handler that starts printing through the activity, with the job, job name and
 * capability captured when the listener was built.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import jp.co.beltelio.printlib.PrintCapability;

class PrintConfirmListener2 implements DialogInterface.OnClickListener {

    final InPrintingActivity activity;
    final PrinterSettingsLoader job;
    final String jobName;
    final PrintCapability capability;

    PrintConfirmListener2(InPrintingActivity activity,
                                 PrinterSettingsLoader job,
                                 String jobName,
                                 PrintCapability capability) {
        this.activity = activity;
        this.job = job;
        this.jobName = jobName;
        this.capability = capability;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button index is not checked, and the dialog is not closed here.
        activity.startPrinting(job, jobName, capability);
    }
}
