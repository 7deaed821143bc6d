/*
 * Click handler that shows a spinner dialog, turns on auto orientation and hands the work, along
 * with this listener, to a ClippingListLoader on a new thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ScanSaveClickListener implements View.OnClickListener {

    final ScanPreviewActivity activity;
    final Handler handler;

    ScanSaveClickListener(ScanPreviewActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClick(View button) {

        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.cmn_msg_progress_processing));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss it; the dialog is passed to
        // ClippingListLoader together with this listener.
        progress.setCancelable(false);
        progress.show();

        PrintingHelper.setAutoOrientation(activity, true);

        (new Thread(new ClippingListLoader(this, progress))).start();
    }
}
