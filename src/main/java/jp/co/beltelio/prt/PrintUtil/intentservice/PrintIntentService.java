/*
 * Runs one print request per intent. It acknowledges the request with a fresh job id and shows a
 * foreground notification with a cancel action. It then validates the request, checks the printer
 * connection and capabilities, and copies the source files to a cache folder. Next it creates a
 * print job and drives it through PrintJobController, blocking until the completion callback
 * fires. Every outcome reaches the caller through notifyResult; a cancel broadcast sets a flag
 * checked between steps and cancels the controller once it exists. Temporary files and the job id
 * are released in a finally block.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.AnalyticsTracker2;
import jp.co.beltelio.prt.PrintUtil.PrintJobs;
import jp.co.beltelio.prt.PrintUtil.PrinterSettingsLoader;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.ProgressListener;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintController;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.a.CapabilityManager;

public class PrintIntentService extends NotifyIntentService {
    private static final String TAG = PrintIntentService.class.getSimpleName();
    /**
     * Replaced with a new UUID for each intent. It is sent in every reply and carried by the
     * notification's cancel action.
     */
    protected String jobId = "";
    public PrintController printJob;
    /**
     * Set by cancelPrint. printFiles checks it between steps, so a cancel that arrives before
     * printing starts ends the request with CANCELLED.
     */
    boolean cancelRequested = false;
    long startTime = 0;


    public PrintIntentService() {
        super("PrintIntentService");
    }

    /**
     * Replies with the status in arg1 and with the message and job id in the data bundle. Every
     * status except COMPLETE_JOB_RECEPTION is also sent to analytics as "code-message"; for
     * example, status 7 with "abc" becomes "7-abc".
     */
    private void notifyResult(final int statusCode, final String statusMessage) {
        final Message msg = new Message();
        msg.arg1 = statusCode;
        final Bundle bundle = new Bundle();
        bundle.putString("Message", statusMessage);
        bundle.putString("JobID", jobId);
        msg.setData(bundle);
        sendReply(msg);
        // 受付完了以外の結果を記録する
        if (statusCode != ErrorCode.COMPLETE_JOB_RECEPTION.getId()) {
            final AnalyticsTracker2 tracker = ((PrintUtilApp) getApplicationContext()).getPrintHelper();
            if (tracker != null) {
                tracker.sendDetailEvent("RESULT_INTENT_SERVICE", statusCode + "-" + statusMessage);
            }
        }
    }

    private void printFiles(Intent intent, ProgressListener progress) {
        final Context context = getApplicationContext();
        Log.i(TAG,"start handleActionPrintFiles()");
        PrintRequest request = new PrintRequest(intent, context);
        try {
            // An invalid request is answered with the RequestException's code and message; nothing
            // has been created yet that would need cleanup.
            request.validate();
        } catch (RequestException e) {
            notifyResult(e.getErrorCode().getId(), e.getMessage());
            return;
        }

        if (cancelRequested) {
            notifyResult(ErrorCode.CANCELLED.getId(),"");
            return;
        }

        OutputTargetNetworkPrinter printer = request.getNetworkPrinter();
        String targetIP = printer.getIpAddress();
        Log.i(TAG,"printerAddress=" + targetIP);

        // A non-null string means the check failed. Only a fixed message is reported, not the
        // returned text.
        String errorMessage = printer.checkConnectionWithErrorString();
        if(errorMessage != null) {
            Log.e(TAG,"Fail to Connect Printer");
            notifyResult(ErrorCode.CONNECTION_ERROR.getId(),"Fail to Connect Printer");
            return;
        }

        if (cancelRequested) {
            notifyResult(ErrorCode.CANCELLED.getId(),"");
            return;
        }

        int targetPort = printer.getPort();
        Log.i(TAG,"targetPort=" + targetPort);
        InetSocketAddress targetEndpoint = new InetSocketAddress(targetIP, targetPort);
        String modelName = printer.getModelName();

        if (cancelRequested) {
            notifyResult(ErrorCode.CANCELLED.getId(),"");
            return;
        }

        // Capability
        CapabilityManager capMgr = new CapabilityManager(context);
        PrintCapability capability;
        boolean usePdfDirect = false;
        PrintCapability.Support pdfDirectSupport = PrintCapability.Support.UNKNOWN;
        PrintCapability.Support xdwDirectSupport = PrintCapability.Support.UNKNOWN;

        // Without a capability, both direct-print supports stay UNKNOWN and usePdfDirect stays
        // false.
        capability = capMgr.getCapability(printer);
        if (capability != null) {
            pdfDirectSupport = capability.pdfDirect;
            xdwDirectSupport = capability.xdwDirect;
            usePdfDirect = true;
        }

        if (cancelRequested) {
            notifyResult(ErrorCode.CANCELLED.getId(),"");
            return;
        }

        // 一時ファイルを置くディレクトリ
        File tmpDir = new File(context.getExternalCacheDir(),"print_intent_service");
        if (tmpDir.exists())
            PrintingHelper.deleteRecursively(tmpDir);
        tmpDir.mkdir();

        int printJobId = -1;
        try {
            ArrayList<Uri> sourceUris = request.getPrintFiles();
            // The type of the first URI alone decides how the whole request is handled.
            Uri imageUri = sourceUris.get(0);
            switch (PrintingHelper.getDocumentTypeFromContext(imageUri, context)) {
                case Image:
                    ArrayList<PrintImage> imageList = new ArrayList<>();
                    for (Uri sourceUri : sourceUris) {
                        File tmpFile = PrintingHelper.copyUriToCache(context, sourceUri, tmpDir);
                        // A file that fails to copy is skipped, so the job may hold fewer images
                        // than were requested.
                        if (tmpFile != null) {
                            Uri tmpUri = Uri.fromFile(tmpFile);
                            imageList.add(new PrintImage(tmpUri, context));
                        }
                    }
                    // 画像取り込み
                    printJobId = PrintJobs.startPrint(context, imageList, false);
                    break;
                case PDF:
                case XDW:
                case XBD:
                    // 単数取り込み
                    imageUri = Uri.fromFile(PrintingHelper.copyUriToCache(context, imageUri, tmpDir));
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("source_file_uri", imageUri.getPath());
                    editor.apply();
                    printJobId = PrintJobs.startPrint(context, imageUri, "*/*");//TODO:mimetype
                    break;
                default:
                    int errorCode = ErrorCode.SETTINGS_ERROR.getId();
                    String errorMsg = "Unsupported File Type : " + PrintingHelper.getUriDisplayName(context, imageUri);
                    notifyResult(errorCode, errorMsg);
                    // This return still runs the finally block, which removes the temporary
                    // folder.
                    return;
            }

            Log.i(TAG,"jobId=" + printJobId);
            // A job id of -1, which is also the initial value, is treated as a failure to create
            // the job.
            if (printJobId == -1) {
                notifyResult(ErrorCode.UNKNOWN_ERROR.getId(),"invalid job ID");
                return;
            }

            PrinterSettingsLoader printJob = PrintJobs.getPrintJobById((PrintUtilApp) context, printJobId);
            // Copies the requested settings onto the stored job before the job is wrapped in the
            // controller.
            request.applyTo(printJob);
            printJob.setFormat(PrintSource.IntentService);


            this.printJob = new PrintJobController(this,
                    printJob, capability, targetEndpoint, modelName,
                    pdfDirectSupport, xdwDirectSupport, usePdfDirect);
            // 印刷
            final ServiceDeviceManager printListener = new ServiceDeviceManager(this, (PrintUtilApp)context);
            final PrintUtilApp appContext = (PrintUtilApp)context;
            Log.i(TAG,"startPrint()");
            final Object lock = new Object();
            final boolean[] done = {false};
            this.printJob.startPrint(
                printListener, (PrintError result) -> {
                AnalyticsTracker2 tracker = appContext.getPrintHelper();
                int status;
                String message = "";
                if (result == PrintError.no_error) {
                    tracker.sendPrintJobData(printJob, -1);
                    status = this.printJob.isCancelled() ? ErrorCode.CANCELLED.getId() : ErrorCode.NO_ERROR.getId();
                } else {
                    tracker.sendPrintJobData(printJob, 0);
                    status = ErrorCode.PRINT_ERROR.getId();
                    message = result.toString();//TODO:error
                }
                notifyResult(status, message);
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            },
                    progress, context
            );
            Log.i(TAG,"wait start");
            // Blocks the worker thread until the callback has run, so onHandleIntent does not stop
            // the foreground notification or unregister the cancel receiver while the job is still
            // printing.
            synchronized (lock) {
                try {
                    // The flag is checked first, so a callback that ran before this wait is not
                    // missed.
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt here, like an IOException below, is rethrown unchecked and
                    // reported by onHandleIntent as UNKNOWN_ERROR.
                    RuntimeException runtimeException = new RuntimeException(e);
                    throw runtimeException;
                }
            }
        } catch (IOException e) {
            RuntimeException e1 = new RuntimeException(e);
            throw e1;
        }
        finally {
            // Runs on every exit after the folder has been created, including the early returns
            // and the rethrown exceptions.
            if (tmpDir.exists())
                PrintingHelper.deleteRecursively(tmpDir);
            PrintJobs.releaseJob((PrintUtilApp)context,printJobId);
        }
    }

    private void cancelPrint() {
        // Called through the cancel receiver. Before the controller exists, only the flag has an
        // effect; after that, the controller is cancelled as well. The notification switches to an
        // indeterminate canceling message if the builder exists.
        cancelRequested = true;
        if (this.printJob != null) {
            this.printJob.cancel();
        }
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(getString(R.string.csh_msg_canceling));
            updateProgressNotification(0f, new Boolean(true), getString(R.string.csh_msg_canceling), notificationBuilder);
        }
    }

    @Override
    protected int getNotificationId() {
        return 1;
    }

    @Override
    protected NotificationCompat.Builder createNotificationBuilder(Intent intent) {
        NotificationCompat.Builder builder = super.createNotificationBuilder(intent);
        String statusMessage = intent.getStringExtra("Title");
        if(statusMessage == null || statusMessage.isEmpty()) {
            statusMessage = getString(R.string.print_now_printing);
        }
        builder.setContentTitle(statusMessage);
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("jp.co.beltelio.prt.PrintUtil.intentservice.cancel");
        cancelIntent.putExtra("TargetJobID",jobId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, so the cancel button carries the current job id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,cancelIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new NotificationCompat.Action(
                R.drawable.web_stop,getString(R.string.cancel),pendingIntent));
        return builder;

    }

    /**
     * One listener instance is shared by every request this service handles.
     */
    ProgressListener progressListener = new ServiceProgressListener(this);

    @Override
    protected void onHandleIntent(final Intent intent) {
        super.onHandleIntent(intent);
        // The id is made before the builder because the cancel action captures jobId when it is
        // built. The flag and the controller are reset because one service instance handles
        // intents one after another.
        jobId = UUID.randomUUID().toString();
        notificationBuilder = createNotificationBuilder(intent);
        cancelRequested = false;
        printJob = null;

        if (intent != null) {
            final String action = intent.getAction();
            if ("jp.co.beltelio.prt.PrintUtil.intentservice.action.Print".equals(action)) {
                // The first reply carries the new job id as its message, so the caller can target
                // this job with a cancel.
                notifyResult(ErrorCode.COMPLETE_JOB_RECEPTION.getId(), jobId);
                // The receiver is given this job's id and calls cancelPrint. It listens for the
                // same action that the notification's cancel button and CancelIntentService
                // broadcast.
                CancelReceiver cancelReceiver = new CancelReceiver(jobId,() -> {
                    cancelPrint();
                });
                IntentFilter ints = new IntentFilter();
                ints.addAction("jp.co.beltelio.prt.PrintUtil.intentservice.cancel");
                registerReceiver(cancelReceiver,ints);
                startForeground(getNotificationId(), notificationBuilder.build());
                this.startTime = System.currentTimeMillis();
                ProgressListener progress = progressListener;
                updateProgressNotification(0f, new Boolean(true), getString(R.string.cmn_snmp_msg_connecting), notificationBuilder);
                try {
                    printFiles(intent, progress);
                } catch (RuntimeException e) {
                    Log.e(e.getMessage(), String.valueOf(e));
                    notifyResult(ErrorCode.UNKNOWN_ERROR.getId(), e.getMessage());
                }
                stopForeground(true);
                unregisterReceiver(cancelReceiver);
            }
        }
    }

}
