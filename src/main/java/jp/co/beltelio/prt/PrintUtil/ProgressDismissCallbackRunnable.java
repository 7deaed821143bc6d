package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class ProgressDismissCallbackRunnable implements Runnable
{
    final PrintPreviewFragment owner;
    final ProgressDialog progressDialog;
    final ResultCallback3 callback;

    ProgressDismissCallbackRunnable(PrintPreviewFragment owner,ProgressDialog progressDialog, ResultCallback3 callback)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // Started on a worker thread: waits there until the renderer has reported the last page,
        // then runs again on the main thread. The dialog closes, the preview redraws, and the
        // callback receives the loaded flag.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (!this.owner.loaded) {
                SystemClock.sleep(100);
            }
            new Handler(Looper.getMainLooper()).post(this);
            return;
        }
        this.progressDialog.dismiss();
        this.owner.refreshPreview();
        this.callback.onResult(this.owner.loaded);
    }
}
