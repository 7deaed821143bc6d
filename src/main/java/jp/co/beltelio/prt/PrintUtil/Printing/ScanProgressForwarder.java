/*
 * Conversion progress listener that stops the renderer once printing is cancelled and posts each
 * progress value to the controller through a handler.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.os.Handler;

import app.pdf.render.PrintRenderer;
import app.pdf.print.core.ProgressListener;

class ScanProgressForwarder
        extends ProgressListener {
    final PrintController printer;
    final Handler handler;

    ScanProgressForwarder(PrintController printer, Handler handler) {
        this.printer = printer;
        this.handler = handler;
    }

    @Override
    public void onProgress(int progress) {
        // Checked on every progress tick, so a cancel takes effect at the next tick after it is
        // set.
        if (printer.isCancelled()) {
            // Reading the field once into a local means a concurrent reset to null between check
            // and call cannot cause a NullPointerException.
            PrintRenderer currentConverter = printer.converter;
            if (currentConverter != null) {
                currentConverter.cancel();
            }
        }
        // Progress is applied on the handler's thread, for example 40 becomes 0.4.
        handler.post(new Runnable() {
            public void run() {
                printer.setProgress(progress / 100.0F);
            }
        });
    }
}
