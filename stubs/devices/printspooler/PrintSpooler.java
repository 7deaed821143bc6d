/*
 * Stand-in for Android's print spooler, the system side of the print framework that a print
 * service talks to (IPrintServiceClient), which Robolectric lacks. Like the print dialog's Print
 * button it queues a job (printer, pages, one copy, A4 monochrome, the document) with the bound
 * service; it keeps each job's PrintJobInfo, takes the state and progress the service reports,
 * and writes the job's document into the pipe the service reads it from.
 */
package printspooler;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrintSpooler {
    private final Map<PrintJobId, PrintJobInfo> jobs = new ConcurrentHashMap<>();
    private final Map<PrintJobId, File> documents = new ConcurrentHashMap<>();
    private final IPrintService service;

    /** Takes the binder the print service returned from onBind, and becomes its client. */
    public PrintSpooler(IBinder printService) throws Exception {
        service = IPrintService.Stub.asInterface(printService);
        service.setClient((IPrintServiceClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPrintServiceClient.class}, (proxy, method, args) -> answer(method, args)));
    }

    /** Queues the document for the printer as the print dialog does; the job's info follows its state. */
    public PrintJobInfo print(PrinterId printer, File document, PageRange... pages) throws Exception {
        PrintJobInfo job = new PrintJobInfo();
        job.setId(new PrintJobId());
        job.setPrinterId(printer);
        job.setCopies(1);
        job.setPages(pages);
        job.setAttributes(new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).build());
        job.setDocumentInfo(new PrintDocumentInfo.Builder(document.getName()).build());
        job.setState(PrintJobInfo.STATE_QUEUED);
        jobs.put(job.getId(), job);
        documents.put(job.getId(), document);
        service.onPrintJobQueued(job);
        return job;
    }

    private Object answer(Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "getPrintJobInfo":
                return jobs.get(args[0]);
            case "setPrintJobState":
                jobs.get(args[0]).setState((Integer) args[1]);
                return true;
            case "setProgress":
                jobs.get(args[0]).setProgress((Float) args[1]);
                return null;
            case "setStatus":
                jobs.get(args[0]).setStatus((CharSequence) args[1]);
                return null;
            case "writePrintJobData":
                try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream((ParcelFileDescriptor) args[0])) {
                    Files.copy(documents.get(args[1]).toPath(), out);
                }
                return null;
            default:
                return null;
        }
    }
}
