/*
 * Holds a chooser intent and title until a boolean result arrives. It stores the result in
 * needsRefresh before calling startChooser, so the flag is set by the time the chooser opens.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

class ScanPreviewCallback
    implements ResultCallback3
{
    final ScanPreviewActivity activity;
    final Intent intent;
    final CharSequence text;

    ScanPreviewCallback(ScanPreviewActivity scanPreviewActivity, Intent chooserIntent, CharSequence chooserTitle)
    {
        activity = scanPreviewActivity;
        intent = chooserIntent;
        text = chooserTitle;
    }

    public void onResult(boolean result)
    {
        activity.needsRefresh = result;
        activity.startChooser(intent, text);
    }
}
