/*
 * Dialog button handler that discards the scan file and sets result 0 (RESULT_CANCELED). It sets
 * that result before finishWithConfirmation, so the caller receives it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class ScanPreviewCancelListener
    implements android.content.DialogInterface.OnClickListener
{
    final ScanPreviewActivity activity;

    ScanPreviewCancelListener(ScanPreviewActivity scanpreviewactivity)
    {
        activity = scanpreviewactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.discardScanFile();
        activity.setResult(0);
        activity.finishWithConfirmation();
    }
}
