/*
 * Receives print-library callbacks for one job and turns them into the controller's final result.
 * Progress percentages are forwarded as ratios, PROCESSING updates are ignored, and any other
 * status ends the job. Ending the job maps an error to a PrintError, and when asked it unregisters
 * the current job and restores the previous one. It then deletes the spool file and the print-data
 * cache directory, clears the print manager, waits one second, and reports the result through
 * onPrintFinished.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import jp.co.beltelio.printlib.ErrorInfo;
import jp.co.beltelio.printlib.StatusChangeListener;
import jp.co.beltelio.prt.PrintUtil.PrinterSettingsLoader;
import jp.co.beltelio.printlib.StatusChangeListener$Status;

class PrintStatusHandler implements StatusChangeListener {
    final PrintController owner;
    private PrintJob2 previousDevice;
    private boolean restorePrevious;

    public PrintStatusHandler(PrintController o, PrintJob2 previousDevice, boolean restorePrevious) {
        owner = o;
        this.previousDevice = previousDevice;
        this.restorePrevious = restorePrevious;
    }

    @Override
    public void onProgressChanged(int progress) {
        // Percent to ratio, e.g. 45 becomes 0.45.
        owner.setProgress((float)progress / 100);
    }

    @Override
    public void onStatusChanged(StatusChangeListener$Status status, ErrorInfo error) {
        if (status == StatusChangeListener$Status.PROCESSING) {
            return;
        }

        PrintError printResult = PrintError.no_error;

        // Every status other than PROCESSING and ERRORED falls through here and finishes with
        // no_error.
        if (status == StatusChangeListener$Status.ERRORED) {
            if (error != null) {
                owner.setErrorInfo(error.errorCode, error.errorDescription);
                printResult = PrintController.toPrintStatus(owner, error.errorCode);
            } else {
                owner.setErrorInfo("ERR_PRINT_FAILED", "");
                printResult = PrintError.print_failed;
            }
        }

        if (restorePrevious) {
            owner.application.unregisterPrintJob(((PrinterSettingsLoader) owner.printJob).buildAccounting());
            owner.printJob = previousDevice;
        }

        // If no spool file was recorded, the network printer's spool file is used for cleanup
        // instead.
        if (owner.spoolFile == null) {
            owner.spoolFile = owner.networkPrinter.getSpoolFile();
        }

        if (owner.spoolFile != null && owner.spoolFile.exists()) {
            owner.cleanupFile(owner.spoolFile, owner.application.getApplicationContext());
        }

        if (owner.printDataCacheDir.exists()) {
            PrintingHelper.deleteRecursively(owner.printDataCacheDir);
        }

        owner.printManager = null;

        PrintingHelper.sleepQuietly(1000);

        owner.onPrintFinished(printResult);
    }
}
