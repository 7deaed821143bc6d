/*
 * Runnable that opens GALogActivity and passes it the given log text under the extra key
 * "KEY_GA_LOG_STRING", using the host's context.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

class GaLogLauncher implements Runnable {
    final AnalyticsTracker2 host;
    final String logString;

    GaLogLauncher(AnalyticsTracker2 host, String logString) {
        this.host = host;
        this.logString = logString;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.host.context, GALogActivity.class);
        // A new-task flag is required to start an activity from a context that is not itself an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_GA_LOG_STRING", this.logString);
        this.host.context.startActivity(intent);
    }
}
