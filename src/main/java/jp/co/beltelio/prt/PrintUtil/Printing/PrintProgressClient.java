/*
 * Print status handler that turns percent progress into a fraction for the controller's scaled
 * progress report.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class PrintProgressClient extends PrintStatusHandler {
    final PrintController printer;

    PrintProgressClient(PrintController printer, PrintJob2 job, boolean canceled) {
        super(printer, job, canceled);
        this.printer = printer;
    }

    @Override
    public void onProgressChanged(int progress) {
        // For example, 25 percent is passed on as 0.25.
        printer.reportScaledProgress(progress / 100.0F);
    }
}
