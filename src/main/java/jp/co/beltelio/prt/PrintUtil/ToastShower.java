/*
 * Runnable that shows the given message as a Toast with the host's context. It must run on a
 * thread with a Looper, such as the main thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.widget.Toast;

class ToastShower implements Runnable {
    final AnalyticsTracker2 host;
    final String message;

    ToastShower(AnalyticsTracker2 host, String message) {
        this.host = host;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.host.context, this.message, 1).show();
    }
}
