package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import jp.co.beltelio.printlib.PrintCapability;

/**
 * "Proceed" on the warning that the printer can't do some settings: the choice is reported, then
 * the job is printed as it is.
 */
class CantUseSettingsProceedListener implements DialogInterface.OnClickListener {
    final InPrintingActivity activity;
    final PrinterSettingsLoader job;
    final String jobName;
    final PrintCapability capability;
    final AnalyticsTracker2 tracker;
    final int reasons;

    CantUseSettingsProceedListener(InPrintingActivity activity, PrinterSettingsLoader job, String jobName,
                                   PrintCapability capability, AnalyticsTracker2 tracker, int reasons) {
        this.activity = activity;
        this.job = job;
        this.jobName = jobName;
        this.capability = capability;
        this.tracker = tracker;
        this.reasons = reasons;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tracker may be null; the job prints whether or not the choice is reported.
        if (tracker != null) {
            // true marks "proceed"; the stop listener sends false for the same reasons.
            tracker.sendConstraints(reasons, true);
        }
        activity.startPrinting(job, jobName, capability);
    }
}
