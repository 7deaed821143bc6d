/*
 * Background job for ScanPreviewFragment that waits for an image file to exist and then hands the
 * preview refresh to the given Handler. It posts a PreviewImageUpdater, which reads the file,
 * rotation and progress bar from this task.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;

class FileWaitTask implements Runnable {
    final ScanPreviewFragment owner;
    final File file;
    final Handler handler;
    final int rotation;
    final ProgressBar progressBar;

    FileWaitTask(ScanPreviewFragment owner, File file, Handler handler, int rotation, ProgressBar progress) {
        this.owner = owner;
        this.file = file;
        this.handler = handler;
        this.rotation = rotation;
        this.progressBar = progress;
    }

    @Override
    public void run() {
        // The interrupt flag is checked only once, on entry. After that, an interrupt can only end
        // the wait through the InterruptedException thrown by sleep.
        if (!Thread.currentThread().isInterrupted()) {
            try {
                // Poll until the file appears, then update the preview on the handler's thread
                while (!this.file.exists())
                    Thread.sleep(1000);
                // This is reached only after the file exists. If the thread is interrupted first,
                // the exception is swallowed and nothing is posted, so the preview and progress
                // bar stay unchanged.
                this.handler.post(new PreviewImageUpdater(this));
            } catch (InterruptedException e) {
            }
        }
    }
}
