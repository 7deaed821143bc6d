/*
 * Turns the result of a print started from InPrintingActivity into the activity's result code and
 * next screen. Success sets RESULT_OK, or RESULT_CANCELED if the print task was cancelled, and
 * then either shows a review dialog or finishes. Any error sets RESULT_CANCELED, stores the error
 * and shows it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintResultListener;

/**
 * 印刷結果ハンドラ
 */
class PrintResultHandler implements PrintResultListener {
    final InPrintingActivity activity;

    PrintResultHandler(InPrintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrintResult(final PrintError error) {
        // Results that arrive after the activity is destroyed are dropped.
        if (activity.isDestroyed()) {
            return;
        }
        if (error == PrintError.no_error) {
            if (activity.printTask.isCancelled()) {
                // cancelled
                activity.setResult(Activity.RESULT_CANCELED);
            } else {
                activity.setResult(Activity.RESULT_OK);
            }

            if (ReviewHelper.shouldShowReview(activity)) {
                // The dialog is a static field on InPrintingActivity, so it is created once and
                // then reused. It is shown only when not already visible, and in this branch the
                // activity is not finished here.
                if (InPrintingActivity.dialog == null) {
                    InPrintingActivity.dialog = ReviewHelper.createReviewDialog(activity, activity.dismissListener);
                }
                if (InPrintingActivity.dialog != null && !InPrintingActivity.dialog.isShowing()) {
                    InPrintingActivity.dialog.show();
                }
            } else {
                activity.finish();
            }

        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.printError = error;
            activity.showPrintError();
        }
    }
}
