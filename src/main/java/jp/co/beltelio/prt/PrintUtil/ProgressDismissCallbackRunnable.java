package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;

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
        // The preview is committed only when prepare succeeds. The dialog closes, the preview
        // redraws, and the callback receives the flag either way.
        this.owner.prepared = this.owner.previewLoader.prepare();
        if (this.owner.prepared) {
            this.owner.previewLoader.commit();
        }
        this.progressDialog.dismiss();
        this.owner.refreshPreview();
        this.callback.onResult(this.owner.prepared);
    }
}
