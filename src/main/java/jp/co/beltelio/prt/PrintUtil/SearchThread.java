/*
 * The background work of PrinterSearcher2. It calls startDrawing on each PreviewDrawer in the
 * searcher's tasks list in order, stops early once stopped is set, and then clears the searcher's
 * thread reference.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.util.List;

class SearchThread extends Thread {
    final PrinterSearcher2 searcher;

    SearchThread(PrinterSearcher2 printerSearcher2) {
        super();
        this.searcher = printerSearcher2;
    }

    @Override
    public void run() {
        // The loop body always ends in return, so it runs only once.
        while (true) {
            for (PreviewDrawer drawer : (List<PreviewDrawer>) this.searcher.tasks) {
                if (this.searcher.stopped) {
                    break;
                }
                drawer.startDrawing();
            }
            // Cleared after a full run and after an early stop, so a later cancel with no thread
            // running skips joinThread.
            this.searcher.thread = null;
            return;
        }
    }
}
