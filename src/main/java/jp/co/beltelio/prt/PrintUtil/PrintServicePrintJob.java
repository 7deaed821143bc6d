/*
 * Runs one Android print-service job through the app's network printing path. The constructor
 * snapshots the job's pages, copies, color mode and media size and copies the document to a
 * temporary PDF; attach and setHandler must be called before startPrint. startPrint resolves the
 * printer address from the printer id and a port, reads the printer's capabilities, builds print
 * settings and a PrinterJobFactory, and starts it, forwarding progress to the framework job. The
 * outcome goes to the handler as a status code through finishWithStatus, which also deletes the
 * temporary file. cancel sets a flag that startPrint checks at several points and forwards the
 * cancel to a running operation.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.a.CapabilityManager;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintServicePrintJob {
    private final String logTag = "PrintServicePrintJob";
    private final int initialState = 1;
    private Context context;
    private PrintJob printJob;
    private PrinterId printerId;
    private String printerModel;
    private String portString;
    private boolean cancelled;
    private File tempFile = null;
    private FileDescriptor documentFd = null;
    private jp.co.beltelio.prt.PrintUtil.Printing.PrintController printOperation = null;
    private PageRange[] pageRanges;
    private Handler handler;
    private String fileName;
    private Application app;
    private PrinterSettingsLoader printTask = null;
    private int colorMode;
    private int copies;
    private PrintAttributes.MediaSize mediaSize;
    private PrintUtilApp printApplication;

    /**
     * fileName and documentFd are set before copyToTempFile because it uses both. The name is the
     * document name plus a 14-digit timestamp whose kk hour field runs from 1 to 24, then
     * sanitized.
     */
    public PrintServicePrintJob(
            PrintJob printJob,
            Context context,
            String printerModel,
            String portString) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.getDefault());
        this.tempFile = null;
        this.printOperation = null;
        this.cancelled = false;
        this.documentFd = null;
        this.printTask = null;
        this.context = context;
        this.printJob = printJob;
        this.printerId = this.printJob.getInfo().getPrinterId();
        this.printerModel = printerModel;
        this.portString = portString;
        this.pageRanges = this.printJob.getInfo().getPages();
        this.fileName = this.printJob.getDocument().getInfo().getName() + sdf.format(date) + ".pdf";
        this.fileName = sanitizeFileName(this.fileName);
        this.documentFd = this.printJob.getDocument().getData().getFileDescriptor();
        this.copies = this.printJob.getInfo().getCopies();
        this.colorMode = this.printJob.getInfo().getAttributes().getColorMode();
        this.mediaSize = this.printJob.getInfo().getAttributes().getMediaSize();
        this.tempFile = this.copyToTempFile();
    }

    /**
     * Replaces each of the nine characters / ? " * : < > \ | with an underscore, so "a:b/c?.pdf"
     * becomes "a_b_c_.pdf".
     */
    private String sanitizeFileName(String name) {
        return name.replace("/", "_")
                .replace("?", "_")
                .replace("\"", "_")
                .replace("*", "_")
                .replace(":", "_")
                .replace("<", "_")
                .replace(">", "_")
                .replace("\\", "_")
                .replace("|", "_");
    }

    /**
     * Registers the temp file as a new print job and fills that job's settings from the framework
     * job.
     */
    private PrinterSettingsLoader createPrintTask(File tempFile) {
        Uri printUri = Uri.fromFile(tempFile);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("source_file_uri", printUri.getPath());
        // commit writes the path synchronously, before the job is started below.
        editor.commit();

        int jobId = PrintJobs.startPrint(context, printUri, "application/pdf");

        PrinterSettingsLoader settings = PrintJobs.getPrintJobById(printApplication, jobId);
        // Only COLOR_MODE_COLOR maps to color; every other mode prints in gray.
        if (colorMode == PrintAttributes.COLOR_MODE_COLOR) {
            settings.setColorMode(jp.co.beltelio.prt.PrintUtil.Printing.ColorMode.Color);
        } else {
            settings.setColorMode(jp.co.beltelio.prt.PrintUtil.Printing.ColorMode.Gray);
        }
        settings.setCopies(copies);
        // Only the first range is used, since startPrint rejects several. Framework pages are
        // 0-based and the settings are 1-based, so PageRange(2, 4) becomes pages 3 to 5.
        if (pageRanges != null && !pageRanges[0].equals(PageRange.ALL_PAGES)) {
            settings.setRange(jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode._SpecifyPages);
            settings.setRangeFrom(pageRanges[0].getStart() + 1);
            settings.setRangeTo(pageRanges[0].getEnd() + 1);
        } else {
            settings.setRange(jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode._All);
        }

        return settings;
    }

    /**
     * Deletes the temp file, then posts a Message with the status in arg1 and this job in obj; the
     * handler must already have been set through setHandler.
     */
    private void finishWithStatus(int status) {
        if (this.tempFile != null) {
            this.tempFile.delete();
        }

        Message message = new Message();
        message.arg1 = status;
        message.obj = this;
        this.handler.sendMessage(message);
    }

    /**
     * 印刷状況を android 印刷フレームワークに通知
     */
    private void mapErrorToStatus(final PrintError error) {
        // Statuses: 0 ok, 1 cancelled, -1 failed, -2 no printer, -3 unreachable, -10 several page
        // ranges. Any other error posts 1 if cancelled, otherwise -1.
        int status = 0;
        // A cancel changes only the errors that reach default; print_failed stays -1 even after a
        // cancel.
        switch (error) {
            case no_printer_selected:
                status = -2;
                break;
            case resolve_address_failed:
            case printer_not_responded:
                status = -3;
                break;
            case print_failed:
                status = -1;
                break;
            default:
                status = this.cancelled ? 1 : -1;
                break;
        }
        finishWithStatus(status);
    }

    /**
     * Copies the framework document in 1 KB chunks into the print folder of the external cache,
     * replacing any file of the same name. On any exception it returns null, which startPrint
     * reports as -1.
     */
    private File copyToTempFile() {
        File printDir = new File(context.getExternalCacheDir(), MainActivity.printDirName);
        if (!printDir.exists()) {
            // mkdir creates only this last folder level.
            printDir.mkdir();
        }

        File tempFile = new File(context.getExternalCacheDir() + "/" + MainActivity.printDirName,
                fileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Log.d(logTag, "save tmp file:" + tempFile.getAbsolutePath());
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            Log.d(logTag, "copy start");
            fos = new FileOutputStream(tempFile);
            fis = new FileInputStream(documentFd);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            Log.d(logTag, "copy end");
        } catch (Exception e) {
            e.printStackTrace();
            tempFile = null;
        } finally {
            Log.d(logTag, "copy complete");
            // Close errors are ignored so that both streams get a close attempt.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // do nothing
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return tempFile;
    }

    /**
     * 印刷処理のキャンセル
     */
    public void cancel() {
        // The flag is set first so that the checks in startPrint stop before the operation exists;
        // once the operation exists, the cancel is forwarded to it.
        cancelled = true;
        if (printOperation != null) {
            printOperation.cancel();
        }
    }

    /**
     * Replaces the constructor's context with the application and supplies the PrintUtilApp that
     * createPrintTask and the result callback use; it must be called before startPrint.
     */
    public void attach(Application app, PrintUtilApp printApplication) {
        this.context = app;
        this.printApplication = printApplication;
        this.app = app;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Checks run in a fixed order: several page ranges give -10, no temp file gives -1, a cancel
     * gives 1 and no address gives -3. Each early exit posts its status and returns. The method
     * then resolves the port and model, queries capabilities, builds the settings and starts the
     * operation.
     */
    public void startPrint() {
        // Several ranges are allowed only when the first one is ALL_PAGES.
        if (this.pageRanges != null &&
                this.pageRanges.length > 1 &&
                !this.pageRanges[0].equals(PageRange.ALL_PAGES)) {
            finishWithStatus(-10);
            return;
        }
        if (this.tempFile == null) {
            finishWithStatus(-1);
            return;
        }

        if (this.cancelled) {
            finishWithStatus(1);
            return;
        }

        String ipAddress = MyPrintService.getPrinterSuffix(this.printerId);
        String printService = MyPrintService.getPrinterPrefix(this.printerId);
        if (ipAddress == null) {
            finishWithStatus(-3);
            return;
        }

        OutputTargetNetworkPrinter targetPrinter =
                new OutputTargetNetworkPrinter(ipAddress, 515, "");
        int port = 515;
        // With no configured port, the printer's LPR port is used if it lies in 0..65535,
        // otherwise 515. A configured string such as "9100" is parsed and used as is.
        if (TextUtils.isEmpty(this.portString)) {
            int portNumber = targetPrinter.getLPRPort();
            if (portNumber >= 0 && portNumber <= 65535) {
                port = portNumber;
            }
        } else {
            port = Integer.parseInt(this.portString);
        }

        InetSocketAddress socketAddress;
        try {
            // A failure to build the address is reported like a missing address, as -3.
            socketAddress = new InetSocketAddress(ipAddress, port);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithStatus(-3);
            return;
        }
        String model = this.printerModel;
        if (TextUtils.isEmpty(model)) {
            model = targetPrinter.getModelName();
        }
        boolean getCapabilitySucceeded = true;
        if (this.cancelled) {
            finishWithStatus(1);
            return;
        }

        CapabilityManager cm = new CapabilityManager(this.app);
        PrintCapability cap = cm.getCapability(targetPrinter);

        PrintCapability.Support pdf;
        PrintCapability.Support xdw;
        // Without capability data, both direct formats are UNKNOWN and the operation is told that
        // the query failed.
        if (cap == null) {
            pdf = PrintCapability.Support.UNKNOWN;
            xdw = pdf;
            getCapabilitySucceeded = false;
        } else {
            pdf = cap.pdfDirect;
            xdw = cap.xdwDirect;
        }

        this.printTask = createPrintTask(this.tempFile);

        this.printTask.setPreview(true);

        this.printTask.setFormat(
                jp.co.beltelio.prt.PrintUtil.Printing.PrintSource.Share);
        this.printTask.setDocumentType(PrintingHelper.getDocumentType(Uri.parse(this.printTask.getLayoutName())));
        // setFileName receives the printer id prefix, and setDocumentName receives the model or
        // "Fail".
        this.printTask.setFileName(printService);
        if (!TextUtils.isEmpty(model)) {
            this.printTask.setDocumentName(model);
        } else {
            this.printTask.setDocumentName("Fail");
        }
        this.printOperation =
                new PrinterJobFactory(this, this.printTask, socketAddress, model,
                        pdf, xdw, getCapabilitySucceeded);

        PrintViewModelFactory factory = new PrintViewModelFactory(this, app);

        // This is the last cancel check before the operation starts; after this point cancel()
        // reaches the operation through printOperation.
        if (this.cancelled) {
            finishWithStatus(1);
            return;
        }

        this.printOperation.startPrint(factory, error -> {
            AnalyticsTracker2 tracker = printApplication.getPrintHelper();

            // On success the job data is sent with -1 and the accounting is released, then the
            // operation's own cancel state picks status 1 or 0. On error the data is sent with 0
            // and the error is mapped to a status.
            if (error == PrintError.no_error) {
                tracker.sendPrintJobData(this.printTask, -1);

                PrintJobs.releaseJob(printApplication, this.printTask.buildAccounting());

                if (this.printOperation.isCancelled()) {
                    finishWithStatus(1);
                } else {
                    finishWithStatus(0);
                }
            } else {
                tracker.sendPrintJobData(this.printTask, 0);
                mapErrorToStatus(error);
            }
        }, progress -> {
            // PrintJob progress and status text exist only from API 24, so below that nothing is
            // reported. Example: progress 0.437 shows as "43%" because the int cast truncates.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                String progressBar = (int) (progress * 100) + "%";
                this.printJob.setStatus(progressBar);
                this.printJob.setProgress(progress);
            }
        }, context);
    }
}
