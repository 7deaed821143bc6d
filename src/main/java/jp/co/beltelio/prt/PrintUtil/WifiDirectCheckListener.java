/*
 * Reacts to the log-sending switch of a SendLogJobActivity. The switch state enables the given
 * button and is stored through LogUtil.setSendLogJob. Turning the switch on extends the saved log
 * job's expiry, and turning it off deletes the log files; the tracker is told either way.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.widget.Button;
import android.widget.CompoundButton;

class WifiDirectCheckListener implements CompoundButton.OnCheckedChangeListener {

    final Button button;

    final AnalyticsTracker2 tracker;

    final SendLogJobActivity activity;

    WifiDirectCheckListener(SendLogJobActivity sendLogJobActivity, Button button, AnalyticsTracker2 tracker) {
        this.activity = sendLogJobActivity;
        this.button = button;
        this.tracker = tracker;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.button.setEnabled(z);
        // The setting is stored before the follow-up actions, so it is saved even if one of them
        // fails.
        LogUtil.setSendLogJob(this.activity, z);
        if (z) {
            // The return after the tracker call keeps the delete branch below from running when
            // the switch is on.
            LogUtil.extendSaveJobExpire(this.activity);
            this.tracker.sendSaveLog(true);
            return;
        }
        // Deleting logs when sending is turned off means turning it back on starts from no saved
        // log files.
        LogUtil.deleteLogFiles(this.activity);
        this.tracker.sendSaveLog(false);
    }
}
