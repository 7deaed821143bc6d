/*
 * Spools one document job for a printer that receives the file itself rather than rendered pages.
 * beginPage writes the PJL job header and the user or account authentication. endJob then appends
 * a job ticket, the raw document bytes from a content Uri or a file path, and a PJL trailer, sends
 * the spool file to the printer and deletes it. One progress object, created in beginPage, is
 * split into three consecutive ranges for header writing, binary copy and transfer.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.SocketAddress;

import jp.co.beltelio.prt.PrintUtil.PrintAppJobForDocument;

public class ContentsBridgeContext
    extends PrintContextWithSpooling
    implements JobTicket
{
    private static final String TAG = "PrintUtil.ContentsBridgeContext";

    /**
     * Created in beginPage and used by endJob and putBinaryData, so beginPage must run first.
     */
    private PrintJob.PutContentsBrigdeProgress  progress;
    private float progressValue = 0.0f;
    /**
     * Shares of overall progress are header 0.3, binary copy 0.3 and transfer 0.4; they sum to
     * 1.0, so the three phases fill 0 to 1 back to back.
     */
    private float progressRatio_putPJLandJobTicket = 0.3f;
    private float progressRatio_putBinaryData = 0.3f;
    private float progressRatio_transferData = 0.4f;


    public ContentsBridgeContext(SocketAddress printerSocketAddress, PrintController printCtrl, Context context) {
        super(printerSocketAddress,printCtrl, context);
    }






    @Override
    public boolean beginPage(PrintJob job) {
        progress = new PrintJob.PutContentsBrigdeProgress(getProgress());

        // The header phase covers 0 to 0.3 of the total. The eight forwardProgress calls below
        // raise the local value by 0.1 each, reaching 0.8 from its initial 0, before it is set to
        // 1.0 at the end of this phase.
        progress.updateOffsetAndRatio(0, progressRatio_putPJLandJobTicket);

        FXPJLWriter pjlWriter = new FXPJLWriter(getOutputStream());

        pjlWriter.putUEL();
        forwardProgress();

        pjlWriter.putJOB("MODE", "PRINTER");
        pjlWriter.putSET("STRINGCODESET", "CP932");
        forwardProgress();

        pjlWriter.putCOMMENT("begin");
        pjlWriter.putCOMMENT("Version:4.00");
        pjlWriter.putDATE();
        pjlWriter.putTIME();
        forwardProgress();

        if ( job.enableAuthInfo() ) {
            //: user or account auth
            boolean ret = pjlWriter.putAuthInfo(
                    job.getUserID(), job.getPassword(), job.getDomain(),
                    job.getAccountID(),
                    job.getAuthID(), job.getAuthPassword()
            );
            // Rejected auth info marks the job failed and returns false before the n-up, names and
            // ENTER are written.
            if ( !ret ) {
                //: cancel the job in case of auth info error
                setFail();
                return false;
            }
        }
        else {
            // non-auth
            pjlWriter.putUnknownUser();
        }

        forwardProgress();
        pjlWriter.putNUpInfo(job.getNUpType());

        forwardProgress();
        pjlWriter.putACNA(job.getJobFileName());
        pjlWriter.putDNAME(job.getJobFileName());

        forwardProgress();
        pjlWriter.putComputerName();

        forwardProgress();
        pjlWriter.putENTER(getPersonality(job));

        forwardProgress();
        progress.setProgress(1.0f);

        return true;

    }

    private String getPersonality(PrintJob job) {
        // Any language type other than PDF is announced as XDW.
        return job.getPrintJobLanguageType() == ePrintLanguageType.PDF ? "PDF" : "XDW";
    }

    @Override
    public void endJob(PrintJob job) {

        // Each stage runs only while isAborted is false, but the spool file is deleted in every
        // case.
        if ( ! isAborted() ) {
            //: put JobTicket definition section
            putBeginSession(job);
        }
        if ( ! isAborted() ) {
            //: put JobTicket end section, document data and PJL trailer
            putEndSession(job);
        }

        PrintSpoolFile spoolFile = getSpoolFile();
        if (!isAborted()) {
            if (!spoolFile.openPrinter()) {
                setFail(ErrorCode.PRINTER_CANT_OPEN);
            } else {
                try {
                    Log.i(TAG, "=== spoolFile.transferToPrinter(): Start. ===");
                    // With the defaults the offset is 1.0 - 0.4 = 0.6, so the transfer fills the
                    // last range, 0.6 to 1.0.
                    progress.updateOffsetAndRatio((1.0f - progressRatio_transferData), progressRatio_transferData);
                    if (!spoolFile.transferToPrinter(progress)){
                        setFail();
                    }
                    Log.i(TAG, "=== spoolFile.transferToPrinter(): End. ===");
                } finally {
                    // The printer is closed even if transferToPrinter throws.
                    spoolFile.closePrinter();
                }
            }
        }
        spoolFile.delete();
    }

    /**
     * Left empty because the PJL header is written in beginPage and the trailer in putEndSession.
     */
    @Override
    protected void putJobHeader(PrintJob job) {

    }
    @Override
    protected void putJobTrailer(PrintJob job) {

    }

    @Override
    public GraphicsContext getGraphicsContext() {
        // No graphics context is provided, since putBinaryData copies the document bytes instead
        // of drawing them.
        return null;
    }


    @Override
    protected void putBeginSession(PrintJob job) {
        JobTicketWriter ticketWriter = new JobTicketWriter(getOutputStream(), job);
        ticketWriter.putHeader();
        ticketWriter.putBeginSession();
    }
    @Override
    protected void putEndSession(PrintJob job) {

        JobTicketWriter ticketWriter = new JobTicketWriter(getOutputStream(), job);
        ticketWriter.putEndSession();

        // The order is fixed: ticket end section, then document bytes, then UEL and the PJL
        // trailer.
        putBinaryData(job);

        FXPJLWriter pjlWriter = new FXPJLWriter(getOutputStream());

        pjlWriter.putUEL();
        pjlWriter.putOutputInfo(job);

        pjlWriter.putEOJ(null);

    }

    @Override
    protected void putBlankPage(PrintJob job) {

    }

    ///// about Binary part /////
    private void putBinaryData(PrintJob job) {

        InputStream inputStream = null;
        long contentLength=0;

        boolean ok = true;

        // An empty URL selects the content Uri path. The cast requires the job to be a
        // PrintAppJobForDocument, and contentLength stays 0 for this source.
        if ( job.getURL().equals("") ) {
            try {
                inputStream = context_.getContentResolver().openInputStream(((PrintAppJobForDocument)job).getUri());
            } catch (FileNotFoundException e) {
                Log.e(TAG, "failed to open input stream from uri.");
                e.printStackTrace();
                ok = false;
                setFail();
                // Returns before any document bytes are written; putEndSession still writes the
                // PJL trailer afterwards.
                return;
            }
        }
        else {
            File file = new File( job.getURL() );
            contentLength = file.length();
            inputStream = Util.createFileInputStream(file);
        }

        boolean transferred;
        try {
            // The offset comes from getRatio, so with the 0.3 header ratio the copy occupies 0.3
            // to 0.6 of the total.
            progress.updateOffsetAndRatio(progress.getRatio(), progressRatio_putBinaryData);
            transferred = Util.transfer(getOutputStream(), inputStream, contentLength, 65536, progress);
        }
        finally {
            Util.close(inputStream);
        }

        if (!transferred) {
            ok = false;
            setFail();
        }

        if ( ok ) {
            progress.setProgress(1.0f);
        }

    }

    /**
     * Does nothing until beginPage has created progress; progressValue is only ever increased, so
     * it keeps growing across calls.
     */
    private void forwardProgress() {
        if ( progress != null ) {
            progressValue += 0.1f;
            progress.setProgress(progressValue);
        }
    }
}
