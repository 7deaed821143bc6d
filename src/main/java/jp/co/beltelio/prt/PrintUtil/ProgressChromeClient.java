/*
 * Forwards WebView load progress to the activity multiplied by 100, so the 0 to 100 value becomes
 * 0 to 10000; e.g. 37 becomes 3700.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Refresh progress bar responding to onProgressChanged event.

class ProgressChromeClient extends WebChromeClient {
    final WebActivity activity;
    ProgressChromeClient(final WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.setProgress(newProgress * 100);
    }
}
