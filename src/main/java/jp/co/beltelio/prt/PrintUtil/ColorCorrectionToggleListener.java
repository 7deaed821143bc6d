/*
 * Handles the color-correction button of a WorkingActivity page. Switching correction off updates
 * the icon and toggles the page's selected state at once. Switching it on does the same when a
 * corrected file already exists beside the source. When that file is missing, it shows a spinner
 * and starts an ImageConvertTask thread to create it, and returns before the toggle.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ColorCorrectionToggleListener
implements View.OnClickListener {

    final WorkingActivity activity;

    ColorCorrectionToggleListener(final WorkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Stops before any state or icon change when the activity reports no source.
        if (!this.activity.ensureSourceExists()) {
            return;
        }

        this.activity.unusedFlag = true;

        // 事前処理
        final ImageButton fixButton = (ImageButton)v;
        // The icon shows the state this click leads to: a selected page gets the off icon and an
        // unselected one gets the on icon.
        final boolean correctOn = this.activity.pageManager.isCurrentSelected();
        if (correctOn) {
            // 補正済Uri有効 -> 必要ない
            fixButton.setImageResource(R.drawable.color_correction_off);
            fixButton.setContentDescription(this.activity.getString(R.string.btn_title_correction_off));
        } else {
            // 補正済Uri無効 -> 必要あり
            fixButton.setImageResource(R.drawable.color_correction_on);
            fixButton.setContentDescription(this.activity.getString(R.string.btn_title_correction_on));

            // IF補正済Uriにファイル無ければ、
            // -> マルチスレッド処理 -> 補正済Uriを画像と結びつけて戻る
            // ELSE継続
            final String sourcePath = this.activity.pageManager.getCurrentFile().getPath();
            // The corrected path is derived from the source path. If a file already exists there,
            // it is reused without converting.
            final String destPath = PrintingHelper.addCorrectSuffix(sourcePath);
            final File correctedFile = new File(destPath);
            if (!correctedFile.exists()) {
                // 色補正実行
                // 処理結果をUIスレッドへ戻すためのハンドラ
                final Handler handler = new Handler();
                // 処理中ダイアログ作成
                final ProgressDialog dialog = new ProgressDialog(this.activity);
                // The Handler created just above is bound to this click's thread, and the task
                // posts its completion back to that thread.
                PrintingHelper.setAutoOrientation(this.activity, true);

                dialog.setMessage(this.activity.getString(R.string.cmn_msg_progress_processing));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog is not cancelable, so the user cannot dismiss it with back while the
                // conversion thread is still running.
                dialog.setCancelable(false);
                dialog.show();
                // ドロップのリスナを外す
                this.activity.rootLayout.setOnDragListener(null);

                // マルチスレッド処理
                final Thread convertThread = new Thread(new ImageConvertTask(this, sourcePath, destPath, handler, dialog));
                convertThread.start();
                return;
            }
        }

        //　アダプタへの反映
        this.activity.pageManager.toggleCurrentSelected(this.activity.pageManager.isCurrentSelected());
    }
}
