package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;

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
        this.owner.previewLoader.load();
        this.progressDialog.dismiss();
        this.owner.refreshPreview();
        this.callback.onCompleted();
    }
}
