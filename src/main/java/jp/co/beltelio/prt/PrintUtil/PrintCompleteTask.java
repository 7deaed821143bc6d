package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * Runs on the UI thread once correction has finished. It restores auto-rotation and shows the
 * corrected page.
 */
class PrintCompleteTask implements Runnable {

    final PrintTask task;

    PrintCompleteTask(PrintTask t) {
        task = t;
    }

    public void run() {
        if (task.dialog != null) {
            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
        }
        PrintingHelper.setAutoOrientation(task.owner.activity, false);
        task.owner.activity.scanFragment.toggleFlip();
    }
}
