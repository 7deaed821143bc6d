package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to a scan preview activity; its click handler performs no action of
 * its own for any button.
 */
class ScanPreviewClickListener implements DialogInterface.OnClickListener {
    final ScanPreviewActivity activity;

    ScanPreviewClickListener(ScanPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
