/*
 * Base print context that keeps the application context, a caller-supplied output stream and the
 * current job name, and sends a finished job file to a printer through a SpoolPrintJob. prepareJob
 * records the job name and rejects the job when no output stream was supplied; sendToPrinter later
 * passes that name to the spool job. The transfer is skipped when the job is aborted, but the
 * spool job is still closed and cleared.
 */
package jp.co.beltelio.printlib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.SocketAddress;

/**
 * Context for print implementations that require writing the entire document
 * to a buffer prior to sending it to a printer.
 */
abstract class SpoolingPrintContext
        extends PrintContext {
    protected SpoolPrintJob spoolFile;
    /**
     * Set in prepareJob and read when sendToPrinter builds the spool job.
     */
    protected String jobName;
    protected Context context;
    protected OutputStream outputStream;

    /**
     * Constructor.
     * @param controller The print controller.
     * @param context Context to be used to access resources.
     * @param os Stream used to write the print job.
     */
    public SpoolingPrintContext(PrintController controller, Context context, FileOutputStream os) {
        super(controller);
        // Only the application context of the given context is kept; a null context throws here.
        this.context = context.getApplicationContext();
        this.outputStream = os;
    }

    /**
     * @see jp.co.beltelio.printlib.PrintContext#sendToPrinter(java.net.SocketAddress, String, File)
     */
    @Override
    public void sendToPrinter(SocketAddress address, String hostName, File jobFile) {

        this.spoolFile = new SpoolPrintJob(address, hostName, this.context,
            this.jobName, jobFile);

        // When the job is aborted, no printer connection is attempted at all.
        if (!isAborted()) {
            // A failed open records PRINTER_CANT_OPEN and skips both the transfer and disconnect.
            if (!this.spoolFile.openPrinter()) {
                setErrorCode(ErrorCode.PRINTER_CANT_OPEN);
            } else {
                try {
                    Log.i("PrintUtil.PrintContextWithSpooling", "=== spoolFile.transferToPrinter(): Start. ===");
                    PrintJob$TransferProgress progress =
                        new PrintJob$TransferProgress(getProgress());
                    // ネットワーク経由でスプールファイルを送信
                    if (!this.spoolFile.sendSpoolFile(progress)) {
                        setError("ERR_PRINT_CON_WS_TRANSFERTOPRINTER", "");
                    }
                    Log.i("PrintUtil.PrintContextWithSpooling", "=== spoolFile.transferToPrinter(): End. ===");
                } finally {
                    // Disconnect is in a finally block, so it runs after a successful open even if
                    // sending throws.
                    this.spoolFile.disconnect();
                }
            }
        }
        // The close is outside the abort and open checks, so it runs on every normal return; the
        // field is then cleared.
        this.spoolFile.close();
        this.spoolFile = null;
    }

    @Override
    public boolean prepareJob(PrintJob printJob) {

        this.jobName = printJob.getJobName();
        try {
            // A null stream rejects the job before the base class sees it, although the job name
            // has already been stored.
            if (this.outputStream == null)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.prepareJob(printJob);
    }

    @Override
    public void printJob(PrintJob printJob) {

        super.printJob(printJob);
    }

    protected Context isPaused() {
        return this.context;
    }

    protected OutputStream getOutputStream() {
        return this.outputStream;
    }
}
