/*
 * Prepares an Office document handed to the app for conversion: onResume reads the incoming URI,
 * derives a name and extension from the file path or MIME type, maps the extension to a
 * DocumentType and starts a ConveniencePrintTask on its own thread. Progress and results come back
 * through the handler, the dialog listeners and onActivityResult. The certificate flow and the
 * cancel listeners set resultState and then release operationLock, a one-permit semaphore that
 * other classes in this package share through package-private fields. A license screen, when
 * required, comes first, and cancelling it closes the activity. Error dialogs report their message
 * ids through the app's print helper.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

import jp.co.beltelio.prt.PrintUtil.CloudServiceClient;
import jp.co.beltelio.prt.PrintUtil.LicenseActivity;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintSettingActivity;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SupportedFileType;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

public class ConveniencePrintConvActivity extends AppCompatActivity
{
    String logTag = "CloudServiceHubActivity";

    /**
     * Preference key that CertificateRetryListener sets to false before it opens the certificate
     * screen.
     */
    String displayConfirmKey = "KEY_DISPLAY_CONFIRM";
    /**
     * The two request codes must differ, because onActivityResult uses them to tell the
     * certificate result from the license result.
     */
    int requestCodeCertificate = 1111;
    private int requestCodeLicense = 2222 ;

    int stepOne   = 1;
    int stepTwo   = 2;
    int stepThree = 3;
    int stepFour  = 4;
    int stepFive  = 5;
    int stepSix   = 6;
    int stepSeven = 7;
    int stepEight = 8;

    /**
     * resultState starts at stateReady. CancelReleaseListener and a cancelled certificate screen
     * set it to stateCancelled, and a certificate result other than HTTP 200 sets it to
     * stateFailed.
     */
    int stateReady     = 10;
    private int stateFailed    = 20;
    int stateCancelled = 30;

    /**
     * One permit. onActivityResult releases it after every certificate result, and
     * CancelReleaseListener releases it on cancel, so a thread waiting to acquire it can go on.
     */
    Semaphore operationLock = new Semaphore(1);

    int resultState = stateReady;

    /**
     * Set to true by CancelClickListener when the user taps cancel on the progress dialog.
     */
    boolean cancelRequested = false;

    CloudServiceClient converter = null;
    PrintSource printJob;

    private String convertedPath = null;
    String fileExtension = null;
    DocumentType fileType;
    /**
     * Set once a conversion starts, so later onResume calls, such as after returning from the
     * certificate screen, don't start a second one.
     */
    private boolean inProgress = false;
    Handler handler;

    private NfcAdapter nfcAdapter = null;

    public ConveniencePrintConvActivity()
    {
        // The handler is built in the constructor, so it already exists before onResume starts any
        // conversion thread.
        this.handler = new ConveniencePrintHandler(this);
    }

    /**
     * Sets fileExtension and convertedPath from the URI. For file URIs they come from the last
     * path segment, for content URIs from the MIME type, and any other scheme sets neither. Only
     * the six Office types set convertedPath, so other files leave it null and onResume shows the
     * error dialog.
     */
    private void resolveFileName(Uri uri, String mimetype)
    {
        String scheme = uri.getScheme();
        String originalName = null;

        if ("file".equalsIgnoreCase(scheme)) {
            originalName = uri.getLastPathSegment();

            if (originalName.contains(".")) {
                // Takes the last dot and everything after it, e.g. "report.v2.XLSX" gives ".XLSX",
                // which still matches because the comparisons ignore case. The original name is
                // kept as the converted path only for Office extensions.
                fileExtension = originalName.substring(originalName.lastIndexOf("."));

                if (".doc".equalsIgnoreCase(fileExtension) ||
                        ".docx".equalsIgnoreCase(fileExtension) ||
                        ".xls".equalsIgnoreCase(fileExtension) ||
                        ".xlsx".equalsIgnoreCase(fileExtension) ||
                        ".ppt".equalsIgnoreCase(fileExtension) ||
                        ".pptx".equalsIgnoreCase(fileExtension)) {
                    convertedPath = originalName;
                }
            }
        }
        else if ("content".equalsIgnoreCase(scheme))
        {
            // The converted name is a timestamp plus the extension matched from the MIME type,
            // e.g. the timestamp followed by ".docx". An unmatched type leaves convertedPath
            // unchanged.
            String timeStamp = PrintingHelper.currentTimestamp();
            if ("application/msword".equalsIgnoreCase(mimetype)) {
                fileExtension = ".doc";
                convertedPath = timeStamp + fileExtension;
            } else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equalsIgnoreCase(mimetype)) {
                fileExtension = ".docx";
                convertedPath = timeStamp + fileExtension;
            } else if ("application/vnd.ms-excel".equalsIgnoreCase(mimetype)) {
                fileExtension = ".xls";
                convertedPath = timeStamp + fileExtension;
            } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equalsIgnoreCase(mimetype)) {
                fileExtension = ".xlsx";
                convertedPath = timeStamp + fileExtension;
            } else if ("application/vnd.ms-powerpoint".equalsIgnoreCase(mimetype)) {
                fileExtension = ".ppt";
                convertedPath = timeStamp + fileExtension;

            } else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equalsIgnoreCase(mimetype)) {
                fileExtension = ".pptx";
                convertedPath = timeStamp + fileExtension;
            }
        }
    }

    /**
     * Shows an alert through PrintingHelper whose button click goes to FinishOnClickListener;
     * errorId is passed along with the title and message.
     */
    void showErrorDialog(String title, String message, String errorId)
    {
        PrintingHelper.showSimpleAlertDialog(this, title, message, errorId, false, new FinishOnClickListener(this), null);

    }

    private void startConversion(Uri uri, String filepath)
    {
        // Runs the conversion on its own thread so the UI thread stays free; the task receives
        // this activity, the source URI and the derived file name.
        Thread TxThread = new Thread(new ConveniencePrintTask(this, uri, filepath));
        TxThread.start();
    }

    /**
     * Non-cancelable dialog whose positive button goes to OpenUrlOnClickListener; every dismissal,
     * including the cancel button, runs FinishOnDismissListener. The error id is then reported
     * through the app's print helper.
     */
    private void showRegisterAccountDialog(String title, String message, String errorId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.csh_msg_register_account), new OpenUrlOnClickListener(this));
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.setOnDismissListener(new FinishOnDismissListener(this));
        builder.create();
        builder.show();

        PrintUtilApp appContext = (PrintUtilApp)getApplication();
        appContext.getPrintHelper().sendMessageId(errorId);
    }

    /**
     * Routes NFC tag intents to this activity while it is in the foreground. The adapter is
     * fetched lazily and is null on devices without NFC, in which case nothing is enabled.
     */
    final void registerNfcDispatch()
    {
        if (nfcAdapter == null) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }

        // Create a PendingIntent object so the Android system can
        // populate it with the details of the tag when it is scanned.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ConveniencePrintConvActivity.class), 0);

        // Declare intent filters to handle the intents that the developer wants to intercept.

        // Declare an intent filter for ACTION_TECH_DISCOVERED.
        IntentFilter intentFilter1 = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

        // Declare an intent filter for ACTION_NDEF_DISCOVERED.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        ndef.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter intentFilter[] = new IntentFilter[]{intentFilter1, ndef};

        // Each inner array is a separate alternative, so a tag matches if it supports NfcA, NfcB
        // or Ndef.
        String[][] techList = new String[][]{{NfcA.class.getName()}, {NfcB.class.getName()}, {Ndef.class.getName()}};

        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, techList);
        }
    }

    /**
     * Turns foreground dispatch off and clears the adapter, so the next registerNfcDispatch
     * fetches it again. The null check makes a repeated call do nothing, and an
     * IllegalStateException is printed rather than thrown, leaving the adapter set.
     */
    final void releaseNfcDispatch()
    {
        Log.d(logTag, "releaseInvalidateNFCtap");
        try {
            if(nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
                nfcAdapter = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps fileExtension to a DocumentType and falls back to Unknown. It needs fileExtension to be
     * non-null, which onResume checks before calling it.
     */
    private void determineFileType()
    {
        fileType = DocumentType.Unknown;
        if (fileExtension.equalsIgnoreCase("pdf")) {
            fileType = DocumentType.PDF;
        }
        else if (fileExtension.equalsIgnoreCase(".xdw")) {
            fileType = DocumentType.XDW;
        }
        else if (fileExtension.equalsIgnoreCase(".xbd")) {
            fileType = DocumentType.XBD;
        }
        else if (fileExtension.equalsIgnoreCase(".doc") || fileExtension.equalsIgnoreCase(".docx")) {
            fileType = DocumentType.Word;
        }
        else if (fileExtension.equalsIgnoreCase(".xls") || fileExtension.equalsIgnoreCase(".xlsx")) {
            fileType = DocumentType.Excel;
        }
        else if (fileExtension.equalsIgnoreCase(".ppt") || fileExtension.equalsIgnoreCase(".pptx")) {
            fileType = DocumentType.PowerPoint;
        }
    }

    /**
     * Built like the register-account dialog, but its positive button offers an upgrade through
     * UpgradeClickListener, and DismissFinishListener2 runs on dismiss.
     */
    final void showInvalidCertificateDialog()
    {
        String message = getString(R.string.err_certificate_invalid_pk);
        String title = getString(R.string.err_title);
        String messageId = "err_certificate_invalid_pk";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.csh_msg_upgrade), new UpgradeClickListener(this));
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.setOnDismissListener(new DismissFinishListener2(this));
        builder.create();
        builder.show();

        PrintUtilApp appContext = (PrintUtilApp)getApplication();
        appContext.getPrintHelper().sendMessageId(messageId);
    }

    /**
     * For the certificate request, every result code ends by releasing operationLock, so the
     * waiting side is unblocked after a cancel, a failure or a success. Result codes other than OK
     * and CANCELED leave resultState unchanged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == requestCodeCertificate) {
            if (resultCode == Activity.RESULT_CANCELED) {
                resultState = stateCancelled;
            } else if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Bundle.getInt returns 0 for a missing key, so a bundle without a result also
                    // takes the failure path below.
                    int certificateResult = bundle.getInt("key_certificate_result");
                    // Any result other than HTTP 200 clears the stored tokens and logs the error
                    // code and description. It then shows a dialog chosen by the value: -10 gives
                    // the register-account dialog, -7 the invalid-certificate dialog, and anything
                    // else the generic error dialog.
                    if (certificateResult != HttpURLConnection.HTTP_OK) {
                        resultState = stateFailed;

                        OAuthTokenManager tokenManager = new OAuthTokenManager(this);
                        tokenManager.clearTokens();

                        String message = bundle.getString("key_certificate_error_message");
                        String messageId = bundle.getString("key_certificate_error_message_id");

                        String code = bundle.getString("key_certificate_error_code");
                        String desc = bundle.getString("key_certificate_error_desc");
                        if (code != null) Log.e(logTag, code);
                        if (desc != null) Log.e(logTag, desc);

                        if (certificateResult == -10) {
                            showRegisterAccountDialog(getString(R.string.err_title), message, messageId);
                        } else if (certificateResult == -7) {
                            showInvalidCertificateDialog();
                        } else {
                            showErrorDialog(getString(R.string.err_title), message, messageId);
                        }
                    }
                }
            }

            operationLock.release();
        } else if (requestCode == requestCodeLicense) {
            // Cancelling the license screen closes this activity; any other license result lets
            // onResume continue on its next run.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        String action = intent.getAction();

        // An unsupported intent shows a toast listing the accepted types and returns, leaving
        // converter and printJob null.
        if (!PrintingHelper.isIntentSupported(this, intent, SupportedFileType.SUPPORT_OFFICE_FILES)) {
            Toast.makeText(this,
                    getString(R.string.msg_file_acceptable) + "\n"
                    + getString(R.string.acceptable_images) + "\n"
                    + getString(R.string.acceptable_documents),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // printJob is present when the caller passed a document location; otherwise the request is
        // logged as coming from a share.
        printJob = (PrintSource) intent.getSerializableExtra(PrintSettingActivity.documentLocationKey);
        converter = new CloudServiceClient(this);

        if (printJob != null) {
            ((PrintUtilApp) getApplication()).getPrintHelper().sendDetailEvent("ConveniencePrint - Request", printJob.getDisplayName());
        }
        else {
            ((PrintUtilApp) getApplication()).getPrintHelper().sendDetailEvent("ConveniencePrint - Request", "Share");
        }

        // The license screen comes first: onResume returns early while shouldShowLicense is still
        // true, so no conversion starts behind it.
        if (LicenseActivity.shouldShowLicense(this)) {
            PrintUtilApp appContext = (PrintUtilApp) getApplication();
            appContext.getPrintHelper().setAnalyticsEnabled(true);

            Intent target = new Intent(this, LicenseActivity.class);
            startActivityForResult(target, requestCodeLicense);
        }

        setTitle(getString(R.string.print_menu_csh));
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] reqPermissions, int[] reqResults) {
        // 50 matches the request made in onResume. An empty result array, as when the request is
        // interrupted, is treated the same as a denial: it is logged and the activity finishes.
        if (reqCode == 50) {
            if (reqResults.length == 0 || (reqResults[0] != PackageManager.PERMISSION_GRANTED)) {
                PrintingHelper.logPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
            }
        }
    }

    /**
     * The guards run in order: disabled service, pending license, a conversion already started,
     * missing storage permission. Each returns early, and only when all of them pass is the intent
     * read.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (UpdateManager.checkCsbDisabled(this, true)) {
            return;
        }

        if (LicenseActivity.shouldShowLicense(this)) {
            return;
        }

        if (inProgress == true) return;

        if (!PrintingHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PrintingHelper.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
            return;
        }

        Intent intent = this.getIntent();
        String action = intent.getAction();

        Uri uri = null;
        if (Intent.ACTION_SEND.equals(action) || "jp.co.beltelio.prt.printUtil.ACTION.PRINT".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            // ACTION_SEND and the app's own print action carry the file in EXTRA_STREAM;
            // ACTION_VIEW carries it as the intent data.
            if (Intent.ACTION_SEND.equals(action) || "jp.co.beltelio.prt.printUtil.ACTION.PRINT".equals(action)) {
                uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                uri = intent.getData();
            }

            if (uri != null) {
                String mimetype = intent.getType();
                resolveFileName(uri, mimetype);

                // Both values must be set. Otherwise control falls through to the unexpected-error
                // dialog, as it does for other actions or a null URI.
                if (convertedPath != null && fileExtension != null) {
                    determineFileType();
                    inProgress = true;
                    this.startConversion(uri, convertedPath);
                    return;
                }
            }
        }
        showErrorDialog(getString(R.string.err_title), getString(R.string.err_unexpected_error), "err_unexpected_error");
    }
}
