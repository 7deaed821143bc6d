/*
 * Shares the given log file through the owner's activity, then reports ShareAction.Share to the
 * owner's callback. The clicked button index is ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import java.io.File;

class ShareLogClickListener implements DialogInterface.OnClickListener {

    final SendLogClickListener owner;
    final File logFile;

    ShareLogClickListener(SendLogClickListener owner, File logFile) {
        this.owner = owner;
        this.logFile = logFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.activity.shareLogZip(this.logFile);
        this.owner.callback.sendLogSendType(ShareAction.Share);
    }
}
