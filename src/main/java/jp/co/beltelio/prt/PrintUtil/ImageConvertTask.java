/*
 * Worker-thread body for color correction. It writes a corrected copy of the source image to the
 * destination path and points the activity's current page at that path. It then posts a
 * WorkingDismissRunnable through the handler that was created on the click thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ImageConvertTask
implements Runnable {

    final ColorCorrectionToggleListener owner;
    final String sourcePath;
    final String destPath;
    final Handler handler;
    final ProgressDialog dialog;

    ImageConvertTask(final ColorCorrectionToggleListener owner,
                     final String sourcePath,
                     final String destPath,
                     final Handler handler,
                     final ProgressDialog dialog) {
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // 補正
        PrintingHelper.correctImage(owner.activity,
                                    sourcePath,
                                    destPath);
        // アダプタへの反映
        final Uri uri = Uri.parse(this.destPath);
        // The Uri comes from Uri.parse on a plain file path, so it carries no scheme and its path
        // is the destination path itself.
        this.owner.activity.pageManager.setCurrentUri(uri);
        this.handler.post(new WorkingDismissRunnable(this));
    }
}
