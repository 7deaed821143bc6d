/*
 * Reads printer connection data from an NFC tag and joins the printer over Wi-Fi, on top of
 * PrinterRegisterHelper's registration flow. setupNfc must run first, to bind an activity and
 * build the foreground-dispatch filters used by enableDispatch and disableDispatch. handleTag
 * records timing in the static connectionLog, parses the tag into the static nfcTagInfo and hands
 * it to a PrinterProbeTask thread. connectToPrinter later opens a WifiConnector whose onResult
 * either starts an SNMP lookup or records an error code for showErrorDialog. Each failure path in
 * this class sets a string code in connectionLog and then reports through onAcquisitionResult.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.wifi.ResultCallback;
import jp.co.beltelio.prt.PrintUtil.wifi.WifiConnector;
import jp.co.beltelio.prt.PrintUtil.wifi.WifiConnectorFactory;

public class NfcPrinterConnector extends PrinterRegisterHelper implements ResultCallback{

    /**
     * Values returned by getNfcState: DEFAULT when the device has no NFC adapter, otherwise
     * ENABLED or DISABLED.
     */
    public static int STATE_UNKNOWN = -1;
    public static int STATE_DEFAULT = 0;
    public static int STATE_DISABLED = 1;
    public static int STATE_ENABLED = 2;

    private IntentFilter[] intentFilters;
    private String[][] techLists;
    private PendingIntent pendingIntent;
    private Activity activity;
    private WifiConnector connection;

    /**
     * Static, so the parsed tag and its timing record are shared by every instance and outlive the
     * object; handleTag replaces both for each new tag.
     */
    static PrintJobInfo nfcTagInfo;
    static JobTimeRecord connectionLog;
	String logTag = "PrinterRegisterNFC";
    /**
     * Reset to 0 for each tag and reported in the Infrastructure result string by registerPrinter.
     */
    int networkIndex;

    /**
     * Values for connectToPrinter's mode. The location permission is checked only for MODE_INFRA
     * and MODE_DIRECT, and any mode other than MODE_INFRA connects with the direct-style
     * arguments.
     */
    public static int MODE_NONE = 0;
    public static int MODE_INFRA = 1;
    public static int MODE_DIRECT = 2;
    
    /**
     * ERROR_ADD_NETWORK matches result code 3 in onResult.
     */
    public static int ERROR_ADD_NETWORK = 3;
    private NfcAdapter nfcAdapter = null;
    public static int ERROR_FOURTH = 4;
    public static int ERROR_FIFTH = 5;

    ConnectionType connectionType = ConnectionType.Fail;

    /**
     * Last failure code from onResult; it starts at 4, which showErrorDialog handles in its
     * default branch.
     */
    int errorCode = 4;
    AnalyticsTracker2 printerSettings = null;
    private Handler handler = null;
    private boolean registered = false;

    public NfcPrinterConnector(Context context) {
        super(context);
        if(this.context instanceof Activity)
            printerSettings = ((PrintUtilApp) ((Activity) this.context).getApplication()).getPrintHelper();
        // getDefaultAdapter returns null on devices without NFC, which the null checks in
        // getNfcState and the dispatch methods rely on.
        nfcAdapter =  NfcAdapter.getDefaultAdapter(this.context);
    }

    @Override
    protected void cancel() {
        super.cancel();
        // Also stops a Wi-Fi connection in progress, so a cancel does not leave it running.
        if(connection != null)
            connection.cancel();
    }

    @Override
    public void onResult(int result, String message) {
        // 0 means the Wi-Fi link is up: message is passed on to startSnmpLookup together with the
        // job name from the tag, when the tag has one.
        if(result == 0){
            this.connectionType = ConnectionType.Direct;
            String jobName = null;
            if(nfcTagInfo != null && nfcTagInfo.getJobName() != null){
                jobName = (nfcTagInfo.getJobName());
            }
            this.startSnmpLookup(PrinterSelectMode.By_NFC_direct, message,
                    Integer.toString(515), "", 1, null, jobName);
        }else if(result == -1){
            // cancelled
            connectionLog.setErrorCode("NFC_CANCELLED");
            onAcquisitionResult(PrinterRegisterHelper.RESULT_INVALID, (PrintJobInfo)null);
        }else{
            String errorCode;
            this.errorCode = result;
            // Codes without a case here, such as 4 or 5, are logged as NFC_UNKNOWN.
            switch (result){
                case 2:
                	errorCode = "NFC_AP_NOT_FOUND";
                    break;
                case 3:
                	errorCode = "NFC_ADD_NETWORK";
                    break;
                case 10:
                	errorCode = "NFC_WIFI_OFF";
                    break;
                case 11:
                	errorCode = "NFC_NO_LOCATION_PERMISSION";
                    break;
                case 12:
                	errorCode = "NFC_LOCATION_SERVICE_OFF";
                    break;
                default:
                	errorCode = "NFC_UNKNOWN";
                    break;
            }
            connectionLog.setErrorCode(errorCode);
            onAcquisitionResult(PrinterRegisterHelper.RESULT_FOUND, (PrintJobInfo)null);
        }
    }

    protected void setupNfc(Activity activity) {
        this.activity = activity;
        // Targets the activity's own class, so foreground dispatch sends discovered tags back to
        // that activity.
        pendingIntent = PendingIntent.getActivity(this.context, 0, new Intent(
                this.context, activity.getClass()), 0);
        IntentFilter techDetected = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter ndefDetected = new IntentFilter(
                NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndefDetected.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        ndefDetected.addCategory(Intent.CATEGORY_DEFAULT);
        techDetected.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilters = new IntentFilter[] { techDetected, ndefDetected };
        // A tag must support every entry of one inner array, and any one inner array is enough, so
        // a tag with NfcA, NfcB or Ndef matches.
        techLists = new String[][] { new String[] { NfcA.class.getName() },
                new String[] { NfcB.class.getName() },
                new String[] { Ndef.class.getName() } };
    }

    /**
     * True while the Wi-Fi connection to the touched printer is being made; tags that arrive
     * meanwhile are ignored by the callers.
     */
    public boolean isConnecting() {
        // connection is null before connectToPrinter and after resetConnection, so in both cases
        // this reads as not connecting.
        return connection != null && !connection.isConnected();
    }

    /**
     * Forgets an earlier connection attempt before a new tag is handled.
     */
    public void resetConnection() {
        // Clears the inherited cancelled flag set by cancel, along with the last connection and
        // its type.
        cancelled = false;
        connection = null;
        connectionType = ConnectionType.Fail;
    }

    public void closeConnection(Context context){
        if(connection != null)
            connection.disconnect(context);
    }



    protected void showErrorDialog(Context context, boolean adhoc) {
        String title =  context.getString(R.string.err_title);
        String message;
        String summary;

        // Chooses the dialog from the code kept by onResult; codes 11 and 12 show their own
        // dialogs with a settings button and return early.
        switch (this.errorCode){
            case 10:
                // Wi-Fi is off
                message = context.getString(R.string.cmn_msg_cannot_connect_wifioff);
                summary = "cmn_msg_cannot_connect_wifioff";
                break;
            case 11:
                // location permission missing
                if(PrintingHelper.isNeverAskAgain((Activity)context, Manifest.permission.ACCESS_FINE_LOCATION)){
                	
                	PermissionSettingsClickListener clickListener = new PermissionSettingsClickListener(this, context);
                	DismissDialogListener dismissListener = new DismissDialogListener(this); 

                    PrintingHelper.createAlertDialog(context, title,
                            context.getString(R.string.cmn_msg_nfc_needPermission),
                            "cmn_msg_nfc_needPermission",
                            context.getString(R.string.btn_setting),
                            null, true, clickListener, dismissListener);
                    return;
                }
                message = context.getString(R.string.cmn_msg_nfc_needPermission);
                summary = "cmn_msg_nfc_needPermission";
                break;

            case 12:
                // location service is off
                GpsSettingsClickListener gpsSettingsClickListener = new GpsSettingsClickListener(this, context);
                GpsCancelClickListener cancelClickListener = new GpsCancelClickListener(this); 
				PrintingHelper.createCancelableDialog(context, title, context.getString(R.string.cmn_msg_nfc_needLocation), "cmn_msg_nfc_needLocation",
                        context.getString(R.string.btn_setting),null, true, gpsSettingsClickListener, cancelClickListener);
                return;
            default:
                // adhoc picks between the generic NFC failure text and the text for connections
                // made without direct mode.
                if(adhoc){
                    message = context.getString(R.string.cmn_nfc_msg_failed);
                    summary = "cmn_nfc_msg_failed";
                }else{
                    message = context.getString(R.string.connect_nfc_err_without_direct);
                    summary = "connect_nfc_err_without_direct";
                }
                break;
        }

        PrintingHelper.showSimpleAlertDialog(context, title, message, summary, true, null, null);

    }

    protected void handleTag(final Intent intent, final boolean requiresAuthentication, ConnectionKind kind) {
        // Fresh timing record for this tag; the start and ready times bracket the tag parsing.
        connectionLog = new JobTimeRecord(kind);

        // A 100 ms vibration confirms the read; the service comes from the activity set in
        // setupNfc, so setupNfc must have run before a tag arrives.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        if(vibrator.hasVibrator())
            vibrator.vibrate(100);

        connectionLog.setStartTime(System.currentTimeMillis());

        if (!NfcUtil.hasNdefTech(intent)){
        	connectionLog.setErrorCode("NFC_NDEF_EMPTY");
                onAcquisitionResult(PrinterRegisterHelper.RESULT_TIMEOUT, (PrintJobInfo)null);
                return;
        }

        nfcTagInfo = NfcUtil.parseNfcIntent(intent);
        connectionLog.setReadyTime(System.currentTimeMillis());
        networkIndex = 0;
        // Only tag data with hasProgress continues. The error message records the counters summary
        // and the job name, for example "<summary>-None" when the tag names no job.
        if ((nfcTagInfo != null)
                && (nfcTagInfo.hasProgress())) {
        	String errorMessage = nfcTagInfo.getCountersSummary() + "-";
            String jobName = "None";
            if(nfcTagInfo.getJobName() != null){
                jobName = nfcTagInfo.getJobName();
            }
        	errorMessage+=jobName;
        	connectionLog.setErrorMessage(errorMessage);
        	NfcMessageHandler messageHandler = new NfcMessageHandler(this);
        	PrinterProbeTask probeTask = new PrinterProbeTask(this, requiresAuthentication, messageHandler);
        	// The probe runs off the calling thread and reports back through NfcMessageHandler.
        	new Thread(probeTask).start();
        } else {
        	connectionLog.setErrorCode("NFC_NDEF_ERROR");
            onAcquisitionResult(PrinterRegisterHelper.RESULT_TIMEOUT, (PrintJobInfo)null);
        }
    }

    @Override
    public boolean registerPrinter(PrinterSelectMode mode, String ipAddress, String port, int index, String modelName) {
        // Saves this.modelName, the field set earlier, not the modelName parameter, and does so
        // before super.registerPrinter runs.
        PrinterPreferences.saveBonjourName(this.modelName, this.context);
    	boolean ret =  super.registerPrinter(mode, ipAddress, port, index, modelName);
        // Timing and result text are added to connectionLog only when registration succeeds. The
        // Infrastructure result reads, for example, Infrastructure0-2 for network index 0 and a
        // tag with two pages.
        if(ret){
            connectionLog.setFinalStatus(this.modelName);
            if(connectionType == ConnectionType.Infra){
                connectionLog.setSendTime(System.currentTimeMillis());
                connectionLog.setResult("Infrastructure" + networkIndex + "-" + nfcTagInfo.getPages().size());
            }else if(connectionType == ConnectionType.Direct){
                connectionLog.setReceiveTime(System.currentTimeMillis());
                connectionLog.setResult("WiFi Direct(SSID)");
            }
        }
        return ret;
    }

    public void connectToPrinter(int connectionType, PrintJobInfo printJobInfo){
        // Without the fine location permission, infra and direct modes stop here with
        // NFC_NO_LOCATION_PERMISSION and RESULT_NOT_FOUND; otherwise the connector reports back
        // through onResult.
        if(connectionType != MODE_INFRA && connectionType != MODE_DIRECT
                || PrintingHelper.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)){
	        connection = WifiConnectorFactory.create(this.context, this);

	        // Infrastructure joins with the tag's file path and password; any other mode uses the
	        // output path, password and source name, leaving the remaining arguments null.
	        if(connectionType == MODE_INFRA)
	            connection.connect(printJobInfo.getFilePath(), null, printJobInfo.getPassword(), null);
	        else
	            connection.connect(null, printJobInfo.getOutputPath(), printJobInfo.getPassword(), printJobInfo.getSourceName());
        }else{
        	connectionLog.setErrorCode("NFC_NO_LOCATION_PERMISSION");
            onAcquisitionResult(PrinterRegisterHelper.RESULT_NOT_FOUND, printJobInfo);
        }

    }

    protected JobTimeRecord fetchPrinterInfo() {
        return connectionLog;
    }

    public boolean isConnected(){
        return connection != null && connection.isConnected();
    }

    public int getNfcState(){
        int state = STATE_DEFAULT;
        if(nfcAdapter != null)
            state = nfcAdapter.isEnabled() ? STATE_ENABLED : STATE_DISABLED;
        return state;
    }

    protected void enableDispatch() {
    	if (null != nfcAdapter) {
    		// Must be called while the activity is in the foreground and after setupNfc, and
    		// paired with disableDispatch before the activity leaves the foreground.
    		nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
    			intentFilters, techLists);
            Log.d(logTag, "enableForegroundDispatch");
    	}
    }
    
    protected void disableDispatch() {
    	if (null != nfcAdapter) {
    		nfcAdapter.disableForegroundDispatch(activity);
            Log.d(logTag, "disableForegroundDispatch");
    	}
    }
}
