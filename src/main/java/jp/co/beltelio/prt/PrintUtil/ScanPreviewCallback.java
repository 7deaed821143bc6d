package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

class ScanPreviewCallback
    implements ResultCallback3
{
    final ScanPreviewActivity activity;
    final Intent intent;
    final CharSequence text;

    ScanPreviewCallback(ScanPreviewActivity scanpreviewactivity, Intent intent1, CharSequence charsequence)
    {
        activity = scanpreviewactivity;
        intent = intent1;
        text = charsequence;
    }

    /**
     * Records whether the scan preview should be refreshed before finishing, then closes with the
     * intent and text captured at construction.
     */
    public void onResult(boolean flag1)
    {
        activity.needsRefresh = flag1;
        activity.startChooser(intent, text);
    }
}
