/*
 * Runs on the handler's thread after FileWaitTask sees the file. It clears the fragment's
 * loadThread, shows the decoded image with the task's rotation and hides the progress bar.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PreviewImageUpdater implements Runnable {
    final FileWaitTask task;

    PreviewImageUpdater(FileWaitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ScanPreviewFragment fragment = task.owner;
        // loadThread is cleared first, so the fragment no longer holds a running loader even if
        // previewImage is null.
        fragment.loadThread = null;
        if (fragment.previewImage != null) {
            Bitmap bitmap = PrintingHelper.decodeBitmap(task.file.getAbsolutePath());
            if (bitmap != null)
                task.owner.previewImage.setImageBitmap(bitmap);
            // Visibility and rotation are applied even when decodeBitmap returns null, in which
            // case the view keeps whatever image it had before.
            task.owner.previewImage.setVisibility(0);
            task.owner.previewImage.setRotation(task.rotation);
        }
        ProgressBar progress = task.progressBar;
        if (progress != null)
            progress.setVisibility(8);
    }
}
