/*
 * Scan callback bridge that writes each outcome into the owning ScanTask2. Abort, completion and
 * failure each set resultCode, and a failure also stores a fixed error code and the library's
 * message. Each stored file's path is added to scannedFiles as a file URI, while pause, resume and
 * start events are ignored.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.net.Uri;

import java.io.File;

import moral.IScanStatusListener;

class ScanStatusListener implements IScanStatusListener {
    final ScanTask2 owner;

    ScanStatusListener(ScanTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAborted(int id, String message) {
        owner.resultCode = ScanError.scan_canceled;
    }

    @Override
    public void onCompleted(int id) {
        owner.resultCode = ScanError.no_error;
    }

    @Override
    public void onFailed(int id, String message) {
        owner.resultCode = ScanError.scan_failed;
        owner.errorCode = "ERR_SCAN_FAIL";
        owner.errorDetail = message;
    }

    @Override
    public void onFileStored(int id, String path) {
        File file = new File(path);
        owner.scannedFiles.add(Uri.fromFile(file));
    }

    @Override
    public void onPaused(int id, String message) {
    }

    @Override
    public void onResumed(int id) {
    }

    @Override
    public void onStarted(int id) {
    }
}
