/*
 * Switches the scan preview between the original image and its color-corrected copy. If the
 * current image is flipped, the button gets its off image and toggleFlip runs at once. Otherwise
 * the button gets its on image. If the corrected file (original path plus the correction suffix)
 * already exists, toggleFlip also runs at once. If not, a spinner that the user cannot cancel is
 * shown, a PrintTask on a new thread builds the file, and this click does not flip.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * 色補正ボタン クリックリスナー
 */
class ColorCorrectionClickListener implements View.OnClickListener {
    final ScanPreviewActivity activity;
    final Handler handler;

    ColorCorrectionClickListener(ScanPreviewActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        // Set on every click, in either branch.
        activity.gradationEnabled = true;
        ImageButton buttonCorrect = (ImageButton)view;
        if (activity.scanFragment.isCurrentFlipped()) {
            buttonCorrect.setImageResource(R.drawable.color_correction_off);
            buttonCorrect.setContentDescription(activity.getString(R.string.btn_title_correction_off));
        } else {
            buttonCorrect.setImageResource(R.drawable.color_correction_on);
            buttonCorrect.setContentDescription(activity.getString(R.string.btn_title_correction_on));

            String originalPath = activity.scanFragment.getCurrentFilePath();
            String correctedPath = PrintingHelper.addCorrectSuffix(originalPath);
            if (!new File(correctedPath).exists()) {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                // ShowClippingRunnable calls the same helper with false once its progress dialog
                // has closed.
                PrintingHelper.setAutoOrientation(activity, true);
                progressDialog.setMessage(activity.getString(R.string.cmn_msg_progress_processing));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                PrintTask fileCorrectionTask = new PrintTask(this, originalPath, correctedPath, progressDialog);
                (new Thread(fileCorrectionTask)).start();
                // This return skips toggleFlip, so the flip does not happen in this click.
                return;
            }
        }
        activity.scanFragment.toggleFlip();
    }
}
