/*
 * Print status handler whose integer progress, as a percentage, becomes a fraction for the
 * controller's second-half progress.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class PrintPreviewProgressClient extends PrintStatusHandler {
    final PrintController printer;

    PrintPreviewProgressClient(PrintController printer, PrintJob2 job, boolean canceled) {
        super(printer, job, canceled);
        this.printer = printer;
    }

    @Override
    public void onProgressChanged(int progress) {
        // Percent to fraction: 50 becomes 0.5.
        printer.reportSecondHalfProgress(progress / 100.0F);
    }
}
