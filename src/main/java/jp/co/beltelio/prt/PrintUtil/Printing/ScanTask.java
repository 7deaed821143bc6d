/*
 * Runs a network scan as an AsyncTask. onPreExecute shows a cancellable progress dialog and
 * acquires a wake lock. The background thread checks the connection and clears the scan folder,
 * then starts a timeout watcher, sends the scan request and receives the files through a local FTP
 * session. Cancelling through the dialog or the watcher stops whichever transfer the scanner and
 * ftpTransfer fields currently hold. Both onPostExecute and onCancelled dismiss the dialog, log
 * the outcome, hand the result to the listener and release the wake lock.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.AnalyticsTracker2;
import jp.co.beltelio.prt.PrintUtil.DeviceManager;
import jp.co.beltelio.prt.PrintUtil.JobTimeRecord;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

import org.json.JSONObject;

public class ScanTask extends AsyncTask<Object, String, ScanError> {

    protected Context context;
    protected ArrayList scannedFiles;
    /**
     * When this holds anything other than no_error, runScan returns it in place of its own result.
     */
    protected ScanError resultCode = ScanError.no_error;

    /**
     * connected is set true under this lock, which is then notified, once the scan request
     * succeeds, so a thread waiting on the lock can tell the printer answered.
     */
    Object lock = new Object();
    boolean connected;
    /**
     * Set only while a request or FTP session is running, so that cancelTransfers knows what to
     * stop.
     */
    private ScanRequester scanner;
    private PseudoFtpServer ftpTransfer;
    private ScanCompletionListener resultListener;
    ProgressDialog progressDialog = null;
    PowerManager.WakeLock wakeLock = null;
    JobTimeRecord jobLog = null;

    // NFCタップの詳細情報保持用
    String errorCode = "";
    /**
     * An empty errorCode means no detail was recorded, and recordResult then sends no detail
     * event.
     */
    String errorDetail = "";

    public ScanTask(Context context, ScanCompletionListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
    }

    /**
     * Starts a fresh file list, then runs the FTP session into the scan folder; any Throwable,
     * including a missing "User", "Pass", "Color" or "Port" key, becomes scan_failed.
     */
    private ScanError scanViaFtp(JSONObject scanParams) {
        ScanError err = ScanError.no_error;

        try {
            this.scannedFiles = new ArrayList();
            this.publishProgress(new String[]{context.getString(R.string.indicator_Scan_Transfer)});

            ftpTransfer = new PseudoFtpServer(getScanDir().getAbsolutePath(), new ProgressForwarder(this), new TaskCancelChecker(this));
            // Only a "Color" value of exactly "gray" selects 380000; any other value selects
            // 300000.
            err = ftpTransfer.start2(context,
                    scannedFiles,
                    scanParams.getString("User"),
                    scanParams.getString("Pass"),
                    scanParams.getString("Color").equals("gray") ? 380000 : 300000,
                    15000,
                    scanParams.getInt("Port"));

            ftpTransfer = null;
        } catch (Throwable e) {
            Log.e("PrintUtil.ScanTask", "Exception caught when ftp. " + e);
            err = ScanError.scan_failed;
        }
        return err;
    }

    /**
     * Steps run in order: cancel check, connection check, then the scan; a task cancelled before
     * it starts returns scan_canceled without contacting the printer.
     */
    private ScanError runScan(JSONObject scanParams, DeviceManager printer) {
        ScanError result = ScanError.no_error;

        result = checkCancelled(result);

        if ((result == ScanError.no_error) && !printer.hasValidConnection()) {
            Log.i("PrintUtil.ScanTask", "isPrinterSelected() returns false.");
            result = ScanError.no_printer_selected;
        }

        if (result == ScanError.no_error) {
            // The device address is requested for port 80, and the scan's result gets one more
            // cancel check.
            result = checkCancelled(doScan(printer.getPrinterAddress(80), scanParams, printer));

            if (result == ScanError.no_error) {
                this.publishProgress(new String[]{context.getString(R.string.indicator_Scan_Preview)});
            }
        }
        return this.resultCode == ScanError.no_error ? result : this.resultCode;
    }

    private void startTimeout(long duration) {
        new Thread(new TimeoutWatcher(this, duration)).start();
    }

    /**
     * With self false the root itself is kept: a folder holding a.pdf and sub/b.pdf ends up empty
     * but still exists. Failed deletes are ignored.
     */
    private static void deleteRecursively(File f, boolean self) {
        if (!f.exists()) {
            return;
        }

        if (f.isFile()) {
            f.delete();
            return;
        }

        if (!f.isDirectory()) {
            return;
        }

        for (File child : f.listFiles()) {
            deleteRecursively(child, true);
        }
        if (self) {
            f.delete();
        }
    }

    /**
     * Only a no_error result is changed to scan_canceled; an earlier error such as scan_failed is
     * kept even if the task was cancelled.
     */
    private ScanError checkCancelled(ScanError result) {
        if ((result == ScanError.no_error) && (isCancelled())) {
            Log.v("PrintUtil.ScanTask", "isCancelled() returns true.");
            result = ScanError.scan_canceled;
        }
        return result;
    }

    /**
     * May run on the UI thread (cancelScan) or the watcher thread (onTimeout), so each field is
     * read once into a local before use.
     */
    private void cancelTransfers() {
        ScanRequester currentScanner = this.scanner;
        if (currentScanner != null) {
            currentScanner.cancel();
        }
        PseudoFtpServer currentFtp = this.ftpTransfer;
        if (currentFtp != null) {
            currentFtp.stop2();
        }
    }

    /**
     * Called by the timeout watcher when the printer did not answer the scan request in time:
     * stops the transfers so the blocked request ends.
     */
    void onTimeout() {
        cancelTransfers();
    }

    /**
     * Shows a progress message; may be called from any thread (the FTP session reports through
     * this).
     */
    void reportProgress(String message) {
        publishProgress(message);
    }

    /**
     * Logs first, then calls the listener; the file list is null if the FTP stage never started.
     */
    private void notifyResult(ScanError result) {
        recordResult(result);
        if (this.resultListener != null) {
            this.resultListener.onComplete(result, this.scannedFiles);
        }
    }

    /**
     * mkdir creates only the last folder, so the external directory must already exist; its result
     * is ignored.
     */
    private void ensureScanDir() {
        getScanDir().mkdir();
    }

    /**
     * The status is Success only for no_error on a task that was not cancelled. Error code
     * priority is cancellation, then the recorded errorCode, then NFC_UNKNOWN; a success sets no
     * code. For example, no_error on a cancelled task logs Fail with NFC_CANCELLED.
     */
    private void recordResult(ScanError result) {
        // Requires the application object to be PrintUtilApp, or the cast throws.
        PrintUtilApp app = (PrintUtilApp) context.getApplicationContext();
        AnalyticsTracker2 tracker = app.getPrintHelper();

        if (!errorCode.isEmpty()) {
            tracker.sendDetailEvent(errorCode, errorDetail);
        }

        // NFC Timesのロギング項目
        if (jobLog != null) {
            jobLog.setCompleteTime(System.currentTimeMillis());
            jobLog.setStatus((result == ScanError.no_error && !isCancelled()) ? "Success" : "Fail");
            if (isCancelled()) {
                jobLog.setErrorCode("NFC_CANCELLED");
            } else if (!errorCode.isEmpty()) {
                jobLog.setErrorCode(errorCode);
            } else if (result != ScanError.no_error) {
                jobLog.setErrorCode("NFC_UNKNOWN");
            }
            tracker.sendNfcTap(jobLog);
        }
    }

    private void clearScanDir() {
        deleteRecursively(getScanDir(), false);
    }

    private File getScanDir() {
        String scanDirPath = FileManager.getExternalDir(context).getAbsolutePath();
        return new File(scanDirPath, "ScannedFiles");
    }

    /**
     * The stop button and a back-key cancel both lead to cancelScan, while touches outside the
     * dialog are ignored.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.indicator_Scan_Start));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setButton(context.getString(R.string.print_stop_print), new CancelButtonListener(this));
        progressDialog.setOnCancelListener(new CancelDialogListener(this));

        progressDialog.show();
    }

    /**
     * A cancel check precedes every stage, so a cancel between stages stops the task before the
     * next one begins. The 15000 ms watcher is started before the request, and the connection
     * signal is sent only if the request succeeds.
     */
    protected ScanError doScan(InetSocketAddress printer, JSONObject scanParams, DeviceManager printerinfo) {
        ScanError result = checkCancelled(ScanError.no_error);

        if (result == ScanError.no_error) {
            clearScanDir();
            ensureScanDir();
        }
        result = checkCancelled(result);
        if (result == ScanError.no_error) {
            startTimeout(15000);
        }
        result = checkCancelled(result);
        if (result == ScanError.no_error) {
            this.scanner = new ScanRequester(context);
            result = this.scanner.request(printer, scanParams);

            if (result == ScanError.no_error) {
                synchronized (this.lock) {
                    this.connected = true;
                    this.lock.notify();
                }
            }
            // Cleared after the request returns, so later cancels no longer target the finished
            // requester.
            this.scanner = null;
        }
        result = checkCancelled(result);
        if (result == ScanError.no_error) {
            result = scanViaFtp(scanParams);
        }
        return result;
    }

    /**
     * The wake lock acquired in onPreExecute is released last, after the listener has been
     * notified.
     */
    protected void finishTask(ScanError result) {
        dismissProgressDialog();
        notifyResult(result);
        wakeLock.release();
    }

    public void setJobLog(JobTimeRecord jobLog) {
        this.jobLog = jobLog;

    }

    /**
     * Uses only the first message; after the dialog is dismissed, messages are dropped.
     */
    protected void updateProgressMessage(String... params) {
        String message = params[0];

        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * cancel(false) does not interrupt the background thread, so stopping the transfers is what
     * unblocks it; returns false if the task had already finished or been cancelled.
     */
    public boolean cancelScan() {
        boolean state = super.cancel(false);
        cancelTransfers();
        return state;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * params[0] must be the scan options JSONObject and params[1] the DeviceManager; other types
     * throw ClassCastException.
     */
    @Override
    protected ScanError doInBackground(Object... params) {
        Log.v("PrintUtil.ScanTask", "doInBackground: enter.");

        JSONObject scanParams = (JSONObject) params[0]; // スキャンオプション
        DeviceManager deviceInfo = (DeviceManager) params[1];
        ScanError err = runScan(scanParams, deviceInfo); //スキャン開始メソッド

        Log.v("PrintUtil.ScanTask", "doInBackground: exit. (err = \"" + err + "\")");
        return err;
    }

    @Override
    protected void onCancelled() {
        dismissProgressDialog();
        notifyResult(ScanError.scan_canceled);
        // onPostExecute is not called after a cancel, so the wake lock is released here
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onPostExecute(ScanError result) {
        finishTask(result);
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
        // The lock is acquired without a timeout and held until finishTask or onCancelled releases
        // it.
        wakeLock = ((android.os.PowerManager) context.getSystemService("power")).newWakeLock(6, "PrintUtil.ScanTask");
        wakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(String[] params) {
        updateProgressMessage(params);
    }
}
