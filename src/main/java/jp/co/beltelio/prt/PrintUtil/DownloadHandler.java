/*
 * Receives the outcome of a document download for PrintPreviewFragment on the handler's thread and
 * updates that fragment's UI.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class DownloadHandler extends Handler {

    final PrintPreviewFragment fragment;
    final ProgressDialog dialog;

    DownloadHandler(PrintPreviewFragment f, ProgressDialog d) {
        fragment = f;
        dialog = d;
    }

    @Override
    public void handleMessage(Message message) {
        String text;
        // An arg1 of 0 means failure and shows a toast; any other value sets up the pager with 2.
        // In both cases the dialog and busy state are cleared first, and the result is logged.
        int outcome = message.arg1;
        dialog.dismiss();
        fragment.hideBusy();
        if (outcome == 0) {
            Toast.makeText(fragment.appContext,
                    fragment.getString(R.string.err_web_cannot_generate),
                    Toast.LENGTH_SHORT).show();
            text = "download failed.";
        } else {
            fragment.setupPager(2);
            text = "document download completed.";
        }
        Log.d("PreviewImageFragmant",
                text);
    }
}
