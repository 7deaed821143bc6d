/*
 * Worker body started by CloudOfficePreview.startCreateImage: it waits for the upload to report
 * pages, then runs the page loop. Any interruption, including the end signal, stops it with a log
 * line.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import android.os.Process;

import com.obvovan.mfc.brprint.Logger;

class CreatePreviewRunnable implements Runnable {
    final CloudOfficePreview preview;

    CreatePreviewRunnable(CloudOfficePreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        // Lowers the thread to background priority before it starts polling and image work.
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND);
        try {
            if (preview.waitFileUploaded()) {
                preview.procCreatePrintAndPreviewImage();
            }
        } catch (InterruptedException e) {
            Logger.d(CloudOfficePreview.TAG, "startCreateImage", e);
        }
    }
}
