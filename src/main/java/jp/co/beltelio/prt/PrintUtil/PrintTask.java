/*
 * Runnable that corrects the image from sourcePath into outputPath, then posts PrintCompleteTask
 * to the owner's handler, which dismisses the dialog and toggles the page flip.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintTask implements Runnable {
    final String sourcePath;
    final String outputPath;
    final ColorCorrectionClickListener owner;
    final ProgressDialog dialog;

    PrintTask(ColorCorrectionClickListener base,
              String input,
              String output,
              ProgressDialog pw) {
        owner = base;
        sourcePath = input;
        outputPath = output;
        dialog = pw;
    }

    public void run() {
        PrintingHelper.correctImage(owner.activity, sourcePath, outputPath);
        // The post comes only after correctImage returns, so the completion step runs after the
        // output has been written.
        owner.handler.post(new PrintCompleteTask(this));
    }
}
