/*
 * Builds a print job into an output stream, then sends the spooled result to a printer.
 * isJobAllowed must run first, because it sets jobName, creates progress2 and writes the job
 * header (UEL reset, mode, charset, date/time, optional auth, N-up, names, language). printJob
 * then writes the PWG ticket and, in onPagesFinished, closes it, copies the document bytes and
 * appends job info and an end-of-job marker. sendToPrinter later transfers the spool file over a
 * socket. Progress is split into header, write and transfer phases weighted 0.3, 0.3 and 0.4.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketAddress;

/**
 * ContentsBridge系プリントコンテキスト
 */
class ContentsBridgeContext extends SpoolingPrintContext implements JobTicketSink {
    public ContentsBridgeContext(final PrintController controller, final Context appContext,
            final FileOutputStream outStream) {
        super(controller, appContext, outStream);
    }

    /*
     * ジョブのフォーマット文字列を返す。
     */
    private String formatName(final PrintJob job) {
        // Only PDF maps to "PDF"; every other language type, including PCL or XDW_XBD, is written
        // as "XDW".
        if(job.getLanguageType() == ePrintLanguageType.PDF) {
            return "PDF";
        } else {
            return "XDW";
        }
    }

    /**
     * ジョブファイル書き込み処理
     * ジョブファイルをストリームに書き込む
     *
     * @param job プリントジョブ
     */
    private void writeJobData(final PrintJob job) {
        // ジョブデータの転送
        InputStream inStream = null;
        boolean success = false;
        long jobSize = 0;

        // An empty document name means the data comes from a content URI, which requires the job
        // to be a FilePrintJob; jobSize then stays 0 because no length is read.
        if(job.getDocumentName().equals("")) {
            try {
                // URIからストリームを作成
                inStream = context.getContentResolver().openInputStream(((FilePrintJob)job).getUri());
                success = true;
            } catch(final FileNotFoundException e) {
                Log.e("PrintUtil.ContentsBridgeContext", "failed to open input stream from uri.");
                e.printStackTrace();
                setError("ERR_FILE_NOT_FOUND", e.toString());
            }
        } else {
            final File file = new File(job.getDocumentName());
            jobSize = file.length();
            try {
                inStream = new FileInputStream(file);
                success = true;
            } catch(final Exception e) {
                setError("ERR_FILE_CANT_WRITE", e.toString());
            }
        }
        try {
            // The offset is the current ratio, so the write phase continues where the header phase
            // ended and spans writeRatio.
            progress2.updateOffsetAndRatio(progress2.getRatio(), writeRatio);
            // Copies in 64 KiB chunks and reports progress against jobSize.
            if(!Util.copyStreamWithProgress(getOutputStream(), inStream, jobSize, 65536, progress2)) {
                setError("ERR_FILE_IO", "Failed to write job data to output stream.");
                success = false;
            }
        } finally {
            // Runs whether or not the copy succeeds, so the input stream is always closed.
            Util.closeQuietly(inStream);
        }

        // Full progress is reported only when both the open and the copy succeeded.
        if(success)
            progress2.setProgress(1.0f);
    }

    private void advanceProgress() {
        if(progress2 != null) {
            // isJobAllowed calls this eight times, so the header phase reaches about 0.8 before it
            // is forced to 1.0.
            progressSoFar += 0.1f;
            progress2.setProgress(progressSoFar);
        }
    }

    /*
     * JobTicketSinkの実装
     * スプールファイルをプリンターへ転送する
     */
    @Override
    public void sendToPrinter(final SocketAddress psa, final String queueName, final File spoolFileObject) {
        // A new SpoolPrintJob is created on each call and cleared at the end, so the field holds
        // it only during one transfer.
        this.spoolFile = new SpoolPrintJob(psa, queueName, context, jobName, spoolFileObject);

        // When aborted, no connection is made, but the spool job is still closed below.
        if(!isAborted()) {
            if(!spoolFile.openPrinter()) {
                setErrorCode(PrintContext.ErrorCode.PRINTER_CANT_OPEN);
            } else {
                try {
                    Log.i("PrintUtil.ContentsBridgeContext", "=== spoolFile.transferToPrinter(): Start. ===");
                    // The transfer phase takes the last 0.4 of the bar, starting at offset 1.0 -
                    // 0.4 = 0.6.
                    progress2.updateOffsetAndRatio(1.0f - transferRatio, transferRatio);
                    if(!spoolFile.sendSpoolFile(progress2)) {
                        setError("ERR_CONTEXT_BRG_CON_TRANSFERTOPRINTER", "");
                    }
                    Log.i("PrintUtil.ContentsBridgeContext", "=== spoolFile.transferToPrinter(): End. ===");
                } finally {
                    // In finally, so the connection is released even if sendSpoolFile throws.
                    spoolFile.disconnect();
                }
            }
        }

        // Reached on every path (abort, open failure or completed transfer), so the spool job is
        // always closed.
        spoolFile.close();
        spoolFile = null;
    }

    @Override
    protected void beforePages(final PrintJob printData) {
        final PwgTicketWriter writer = new PwgTicketWriter(getOutputStream(), printData);
        writer.startTicket();
        writer.writeTicket();
    }

    @Override
    protected void onDuplexPage(final PrintJob printData) {
    }

    @Override
    protected void onPagesFinished(final PrintJob printData) {
        // The output order is: ticket end, raw document bytes, UEL reset, job info, then
        // end-of-job.
        final PwgTicketWriter writer = new PwgTicketWriter(getOutputStream(), printData);
        writer.endTicket();

        writeJobData(printData);
        final JobInfoWriter protocolHandler = new JobInfoWriter(getOutputStream());
        protocolHandler.writeUelReset();
        protocolHandler.writeJobInfo(printData);

        protocolHandler.writeEndOfJob(null);
    }

    @Override
    protected void onJobComplete(final PrintJob printData) {
    }

    @Override
    protected void openDevice(final PrintJob printData) {
    }

    @Override
    public boolean isJobAllowed(final PrintJob job) {
        // ジョブ名を保持
        this.jobName = job.getJobName();

        progress2 = new PrintJob$PutContentsBrigdeProgress(getProgress());
        progress2.updateOffsetAndRatio(0f, initRatio);

        final JobInfoWriter protocolHandler = new JobInfoWriter(getOutputStream());
        protocolHandler.writeUelReset();
        advanceProgress();

        protocolHandler.writeJobCommand(new Object[] {
            "MODE", "PRINTER"
        });
        protocolHandler.writeSetting("STRINGCODESET", "CP932");
        advanceProgress();
        protocolHandler.writeComment("begin");
        protocolHandler.writeComment("Version:4.00");
        protocolHandler.writeDate();
        protocolHandler.writeTime();
        advanceProgress();

        if(job.hasAccounting()) {
            // Auth attributes are written only for accounting jobs; if writing fails the job is
            // refused, leaving the header partly written.
            if(!protocolHandler.writeAuthAttributes(job.getUserId2(), job.getPasscodeForUserId2(),
                    job.getDomainName2(), job.getAccountId2(), job.getBillingId2(),
                    job.getPasscodeForBillingId2())) {
                setError("ERR_CONTEXT_BRG_CON_PUTAUTHINFO", "");
                return false;
            }
        }
        advanceProgress();

        protocolHandler.writeNup(job.getNup());
        advanceProgress();

        protocolHandler.writeAccountName(job.getJobName());

        protocolHandler.writeDocName(job.getJobName());
        advanceProgress();

        protocolHandler.writeUserName();
        advanceProgress();

        protocolHandler.enterLanguage(formatName(job));
        advanceProgress();
        // Sets the header phase to exactly complete regardless of the rounded 0.1 steps.
        progress2.setProgress(1.0f);

        return true;
    }

    /**
     * Null until isJobAllowed runs; advanceProgress checks for this, but writeJobData and
     * sendToPrinter use it directly.
     */
    private PrintJob$PutContentsBrigdeProgress progress2;

    private float progressSoFar = 0f;
    /**
     * The three phase weights add up to 1.0 (0.3 + 0.3 + 0.4).
     */
    private float initRatio = 0.3f;
    private float writeRatio = 0.3f;
    private float transferRatio = 0.4f;

    @Override
    public void printJob(final PrintJob job) {
        if(!isAborted())
            beforePages(job);
        // Checked again so that an abort during ticket writing skips the document copy.
        if(!isAborted())
            onPagesFinished(job);
    }
}
