package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Closes the progress dialog only after loading finishes, then redraws the preview and notifies
 * the callback.
 */
class ProgressDismissRunnable implements Runnable
{
    final PrintPreviewFragment owner;
    final ProgressDialog progressDialog;
    final CompletionListener callback;

    ProgressDismissRunnable(PrintPreviewFragment owner, ProgressDialog progressDialog, CompletionListener callback)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // Started on a worker thread: waits there until the renderer has reported the last page,
        // then runs again on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (!this.owner.loaded) {
                SystemClock.sleep(100);
            }
            new Handler(Looper.getMainLooper()).post(this);
            return;
        }
        this.progressDialog.dismiss();
        this.owner.refreshPreview();
        this.callback.onCompleted();
    }
}
