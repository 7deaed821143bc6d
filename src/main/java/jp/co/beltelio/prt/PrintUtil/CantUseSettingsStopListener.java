package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

/**
 * "Stop printing" on the warning that the printer can't do some settings: the choice is
 * reported and the printing screen closes.
 */
class CantUseSettingsStopListener implements DialogInterface.OnClickListener {
    final InPrintingActivity activity;
    final AnalyticsTracker2 tracker;
    final int reasons;

    CantUseSettingsStopListener(InPrintingActivity activity, AnalyticsTracker2 tracker, int reasons) {
        this.activity = activity;
        this.tracker = tracker;
        this.reasons = reasons;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (tracker != null) {
            // false marks "stop"; the tracker may be null, and the screen closes either way.
            tracker.sendConstraints(reasons, false);
        }
        activity.finish();
    }
}
