/*
 * Collects app usage, job results and settings as Google Analytics events, and adds Firebase
 * Analytics events for scan and print results; GA event labels are comma-joined strings that carry
 * the tracker's client id. Public send methods build a label and pass it to sendGaEvent (and to
 * sendFirebaseEvent for job results). They then call flushLogs or flushLogsDeferred, which, while
 * recording is on, package the buffered text of both streams and post it to the main-thread
 * handler. Some send methods first check the KEY_PREFERENCE_SEND_INFORMATION preference.
 * setAnalyticsEnabled switches automatic activity tracking and a crash reporter on or off
 * together.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.AutoManualMode;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.a.PrinterStatus;

public class AnalyticsTracker2 {
  /**
   * When true, every GA and Firebase event is also appended as text to gaLog or firebaseLog so
   * that a flush can hand it to GaLogLauncher; when false, nothing is buffered and flushes do
   * nothing.
   */
  private boolean recording = false;
  /**
   * Newline-separated event lines, emptied on each flush.
   */
  private String gaLog = "";
  private String firebaseLog = "";
  private String logTag = "MyAnalytics";

  Context context = null;

  /**
   * Taken from the tracker's &cid field in the constructor and appended to event labels.
   */
  String clientId = "";
  // Leads each crash report label: the installed version name.
  String reportPrefix = "";
  /**
   * Main-looper handler; flushes post onto it, so GaLogLauncher runs on the main thread whichever
   * thread made the send.
   */
  Handler handler = null;
  SharedPreferences preferences = null;

  private Tracker tracker;
  private FirebaseAnalytics firebaseAnalytics;
  /**
   * The reporter this instance installed, or null; it lets repeated enables skip reinstalling and
   * lets a disable tell whether originalHandler must be restored.
   */
  private ExceptionReporter installedReporter;
  /**
   * The default handler seen just before installing, passed to the reporter to chain to and
   * restored on disable.
   */
  private Thread.UncaughtExceptionHandler originalHandler;

  public AnalyticsTracker2(Context context) {
    this.context = context;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The tracker must exist before the &cid read and before setAnalyticsEnabled, which uses it
    // for auto tracking and for the crash reporter.
    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
    clientId = tracker.get("&cid");
    reportPrefix = new VersionChecker(context).getVersionName();
    // Initial on/off state from the stored opt-in, where a missing value counts as off.
    setAnalyticsEnabled(preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", false));

    handler = new Handler(Looper.getMainLooper());
    firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
  }

  /**
   * Turns one scan ListPreference value into the label text used in the scan job event; an unknown
   * key, or a source or format value not listed below, yields an empty string. The preference for
   * key must exist and hold a value, or the call on it throws.
   */
  private String getScanSettingText(ScanSettingFragment fragment, String key) {
    String keyText = "";
    if (key.equalsIgnoreCase("ScanSizeType")) {
      keyText = ((ListPreference) fragment.findPreference(key)).getValue();
      // Upper-cases only the first character and lower-cases the rest, e.g. "a4" becomes "A4" and
      // "LETTER" becomes "Letter"; an empty value throws on substring(0, 1).
      keyText = keyText.substring(0, 1).toUpperCase() + keyText.substring(1).toLowerCase();
    } else if (key.equalsIgnoreCase("ScanResolution")) {
      // For example, "300" becomes "300dpi".
      keyText = ((ListPreference) fragment.findPreference(key)).getValue() + "dpi";
    } else if (key.equalsIgnoreCase("ScanColorSpaceType")) {
      // Any value other than "color" (ignoring case) is reported as grayscale.
      keyText = ((ListPreference) fragment.findPreference(key)).getValue().equalsIgnoreCase("color") ? "24-bit Full Color" : "8-bit Grayscale";
    } else if (key.equalsIgnoreCase("ScanSourceType")) {

      String value = ((ListPreference) fragment.findPreference(key)).getValue();
      if (value.equalsIgnoreCase("flatbed")) {
        keyText = "Flatbed";
      } else if (value.equalsIgnoreCase("feeder1side")) {
        keyText = "Feeder(Scan one side)";
      } else if (value.equalsIgnoreCase("feeder2sides")) {
        keyText = "Feeder(Scan both sides)";
      }

    } else if (key.equalsIgnoreCase("ScanFormatType")) {
      String value = ((ListPreference) fragment.findPreference(key)).getValue();
      if (value.equalsIgnoreCase("jpg")) {
        keyText = "JPEG";
      } else if (value.equalsIgnoreCase("pdf")) {
        keyText = "PDF";
      } else if (value.equalsIgnoreCase("xdw")) {
        keyText = "DocuWorks";
      }
    }
    return keyText;
  }

  /**
   * Every event is written to logcat first, then buffered if recording, then handed to the GA
   * tracker; the hit carries the category's label, while the log lines use the enum's toString.
   */
  void sendGaEvent(HitCategory category, String action, String label, long value) {
    Log.d(logTag, "cat:" + category + ",action:" + action + ",label:" + label + ",value:" + value);
    if (recording) {
      gaLog += "cat:" + category + ",action:" + action + ",label:" + label + ",value:" + value + "\n";
    }
    tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category.getLabel())
            .setAction(action)
            .setLabel(label)
            .setValue(value)
            .build());
  }

  /**
   * Sends one Firebase event with a single string parameter, so job methods that report two
   * parameters log two events under the same name.
   */
  private void sendFirebaseEvent(JobType event, String param, String value) {
    if (recording) {
      firebaseLog += "event:" + event.getDataName() + ",param:" + param + ",value:" + value + "\n";
    }
    Bundle bundle = new Bundle();
    bundle.putString(param, value);
    firebaseAnalytics.logEvent(event.getDataName(), bundle);
  }

  private void setupExceptionReporter(boolean isEnabled) {
    // A single ExceptionReporter wraps the handler found when it is installed. When enabled is
    // false it is removed again if it is still the current default handler.
    if (!isEnabled) {
      // Restore only when nothing has replaced the reporter since it was installed, so a handler
      // set later is not overwritten.
      if (installedReporter != null && Thread.getDefaultUncaughtExceptionHandler() == installedReporter) {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
      }
      installedReporter = null;
      return;
    }
    // Already installed: return, so repeated enables do not wrap the reporter around itself.
    if (installedReporter != null) {
      return;
    }
    originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    ExceptionReporter reporter =
            new ExceptionReporter(tracker, originalHandler, context);
    // Crash descriptions come from CrashReportParser, which is given this tracker instance.
    reporter.setExceptionParser(new CrashReportParser(this, context, null));
    installedReporter = reporter;
    Thread.setDefaultUncaughtExceptionHandler(reporter);
  }

  /**
   * Sends the saved printer address in masked form as a detail event; called after a scan or print
   * that failed.
   */
  private void sendConnectedDeviceError() {
    sendDetailEvent("ERR_CONNECTED_DEVICE", PrintingHelper.maskString(PrinterPreferences.getIpWithPort(context)));
  }

  /**
   * Joins both buffers under GA and FBA headings, empties them so the next flush starts fresh, and
   * posts the text to GaLogLauncher on the main thread.
   */
  private void flushLogs() {
    if (recording) {
      final String log = "GA:\n" + gaLog + "\nFBA:\n" + firebaseLog;
      gaLog = "";
      firebaseLog = "";
      handler.post(new GaLogLauncher(this, log));
    }
  }

  /**
   * Builds, clears and posts the log text the same way flushLogs does.
   */
  private void flushLogsDeferred() {
    if (recording) {
      final String log = "GA:\n" + gaLog + "\nFBA:\n" + firebaseLog;
      gaLog = "";
      firebaseLog = "";
      handler.post(new GaLogLauncher(this, log));
    }
  }

  //ClientID to send as cid parameter (user id)
  public String getClientId() {
    return clientId;
  }

  /**
   * what is a bit set (1 duplex, 2 color, 4 staple, 8 overA4) that always fills four
   * dash-separated slots. For example, what = 5 with continued = true gives
   * "duplex--staple-,continue,<cid>", and what = 0 gives "---".
   */
  public void sendConstraints(int what, boolean continued) {
    StringBuffer buffer = new StringBuffer();
    if ((what & 1) != 0) buffer.append("duplex");
    buffer.append("-");

    if ((what & 2) != 0) buffer.append("color");
    buffer.append("-");

    if ((what & 4) != 0) buffer.append("staple");
    buffer.append("-");

    if ((what & 8) != 0) buffer.append("overA4");

    String result = buffer.toString();
    String values = result + "," + (continued? "continue": "cancel") + "," + getClientId();
    sendGaEvent(HitCategory.SUPPORT, "Constraints", values, 1);
    flushLogs();
  }

  /**
   * Only the two setting screens report the stored printer status, and other senders keep
   * "Indefinite". An unregistered printer reports "Unregistered" in place of the status, e.g.
   * MainActivity with a saved name gives "Registered,Main,Indefinite,<cid>".
   */
  public void sendPrinterSettingClick(Activity sender) {
    boolean isRegistered = !PrinterPreferences.getPrinterName(context).isEmpty();

    String value = "Indefinite";
    String app = "";
    if (sender instanceof MainActivity) {
      app = "Main";
    } else if (sender instanceof PrintSettingActivity) {
      value = PrinterPreferences.getPrinterStatus(context).getLabel();
      app = "Print Setting";
    } else if (sender instanceof ScanSettingActivity) {
      value = PrinterPreferences.getPrinterStatus(context).getLabel();
      app = "Scan Setting";
    }

    value = (isRegistered? "Registered" : "Unregistered") + "," + app + "," + (isRegistered? value : "Unregistered") + "," + getClientId();
    sendGaEvent(HitCategory.SUPPORT, "Click - Printer Setting", value, 1);    //Click Printer Connection Settings
    flushLogsDeferred();
  }

  public void sendWifiDirectClick(Boolean status) {
    String enableStr = status? "True" : "False";
    sendGaEvent(HitCategory.SUPPORT, "Click - Wi-FiDirect(p2p)", enableStr + "," + getClientId(), 1);    //Click Wifi Direct(p2p) Button
    flushLogsDeferred();
  }

  public void sendMessageId(String messageId) {
    // Sent only when the opt-in preference is true, and here a missing value counts as true.
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.SUPPORT, "Message Id", messageId + "," + clientId, 1);
      flushLogsDeferred();
    }
  }

  public void sendDetailEvent(String category, String detail) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.DETAIL, category, detail + "," + clientId, 1);
      flushLogsDeferred();
    }
  }

  /**
   * Sends three separate events: the masked IP, whether the port differs from 515, and whether a
   * queue name was given.
   */
  public void sendPrinterAddress(String ip, String port, String que) {
    //ip address
    String ipaddr = PrintingHelper.maskString(ip);
    sendGaEvent(HitCategory.SUPPORT, "IP Address", ipaddr + "," + clientId, 1);
    flushLogsDeferred();

    //port number
    int portno = Integer.parseInt(port);
    sendGaEvent(HitCategory.SUPPORT, "PortNumber", ((515 == portno) ? "False" : "True") + "," + clientId, 1);
    flushLogsDeferred();

    //que
    sendGaEvent(HitCategory.SUPPORT, "Queue", ((!"".equals(que)) ? "True" : "False") + "," + getClientId(), 1);
    flushLogsDeferred();
  }

  //報告データ
  public void sendScanJobData(ScanSettingFragment fragment, int numTotalScannedItems, boolean success, String fileName, PrinterStatus status) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      String printerIp = String.valueOf(PrintingHelper.getIpVersion(preferences.getString("printer_ip_address", "")));

      JobType event = JobType.SCAN;
      // The Firebase outcome and the GA volume come from the item count, while the GA label's
      // second field comes from success, a separate input.
      sendFirebaseEvent(event, "Scanning", (numTotalScannedItems > 0) ? "Success" : "Fail");
      sendFirebaseEvent(event, "ScanVolume", String.valueOf(numTotalScannedItems));

      String printerState = status.getLabel();
      String printerPhase = PrinterPreferences.getPrinterStatus(context).getLabel();

      // Twelve comma-separated fields: client id, success, select mode, IP value,
      // outcome-state-phase, five scan settings, file name ("Fail" when null or empty) and review
      // success count. The event value is the item count, or 0 when the count is not positive.
      sendGaEvent(HitCategory.SCAN, "Scan - Job Data", String.valueOf(
              clientId + ',' +
              (success ? "Success" : "Fail") + ',' +
              PrinterPreferences.getSelectBy(context).getLabel() + ',' +
              printerIp + ',' +
              (numTotalScannedItems > 0 ? "Success-" : "Fail-") + printerState + "-" + printerPhase + ',' +
              getScanSettingText(fragment, "ScanSizeType")  + ',' +
              getScanSettingText(fragment, "ScanResolution") + ',' +
              getScanSettingText(fragment, "ScanColorSpaceType") + ',' +
              getScanSettingText(fragment, "ScanSourceType") + ',' +
              getScanSettingText(fragment, "ScanFormatType") + ',' +
              (((fileName == null) || ("".equals(fileName))) ? "Fail" : fileName) + ',' +
                      ReviewHelper.getReviewSuccessCount(context)
      ), (numTotalScannedItems > 0) ? numTotalScannedItems : 0);   //Scanning

      // The job event is posted as its own batch, before the SSID and device-error events, which
      // flush separately.
      flushLogs();
      if (numTotalScannedItems > 0) {
        sendSsidChange(true);
      } else {
        sendSsidChange(false);
        sendConnectedDeviceError();
      }
    }
  }

  //Used for report data
  public void sendPrintJobData(PrinterSettingsLoader settings, int result) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      boolean isSuccess = (result == Activity.RESULT_OK);
      String documentName = settings.getDocumentName();
      int numCopies = settings.getCopies();
      DocumentType documentType = settings.getDocumentType();

      String printerIp = String.valueOf(PrintingHelper.getIpVersion(preferences.getString("printer_ip_address", "")));

      PrinterSelectMode selectMode = PrinterPreferences.getSelectBy(context);
      // This version's print job keeps no restored-job data (service name, address), nor the
      // schedule, quality, user paper type, block delete, centering, backside shift, continuous
      // print, output order, page order, auto rotate and image enhance settings: those fields are
      // sent empty.

      String documentTypeStr = documentType.getLabel() + ((documentType == DocumentType.Camera || documentType == DocumentType.Image)? (" " + settings.getRotation() + "-" + (settings.isFitToPage()? "ON" : "OFF") + "-") : "");
      // For Image, Camera and Web documents the layout label is sent and paper type and N-up stay
      // empty; for every other type it is the reverse.
      boolean havePaper = (documentType == DocumentType.Image || documentType == DocumentType.Camera || documentType == DocumentType.Web);

      JobType event = JobType.PRINT;

      sendFirebaseEvent(event, "Printing", (result == Activity.RESULT_OK) ? "Success" : "Fail");
      // Volume is pages times copies on success, e.g. 3 pages and 2 copies give "6"; otherwise
      // "0".
      sendFirebaseEvent(event, "PrintVolume", (result == Activity.RESULT_OK) ? String.valueOf(settings.getPageCount() * numCopies) : "0");

      String printerPhase = PrinterPreferences.getPrinterStatus(context).getLabel();

      //自動回転
      String tateYoko = "";

      // The run of bare commas keeps the empty slots in place so that later fields stay at fixed
      // positions. An empty documentName becomes "Fail", and a null one is appended as "null".
      sendGaEvent(HitCategory.PRINT, "Print - Job Data", String.valueOf(
              clientId + ',' +
              (isSuccess ? "Success" : "Fail") + ',' +
              selectMode.getLabel() + ',' +
              printerIp + ',' +
              ((result == Activity.RESULT_OK) ? "Success-" : "Fail-") + settings.getState() + "-" + printerPhase + ',' +
              settings.getPaperSize() + ',' +
              documentTypeStr + ',' +
              settings.getContentType() + ',' +
              "False" + ',' +
              ',' +
              numCopies + ',' + (settings.isCollate() ? "ON" : "OFF") + '-' + ',' +
              ',' +
              ',' +
              ',' +
              ',' +
              ',' +
              ',' +
              (havePaper ? settings.getLayout().getLabel() : "") + ',' +
              ',' +
              (settings.isTwoSided() ? "ON" : "OFF") + ',' +
              tateYoko + ',' +
              (havePaper? "" : String.valueOf(settings.getPaperType())) + ',' +
              ("".equalsIgnoreCase(documentName) ? "Fail" : documentName) + ',' +
              (havePaper? "" : String.valueOf(settings.getNup())) + '-' + ',' +
              ReviewHelper.getReviewSuccessCount(context)
      ), (result == Activity.RESULT_OK) ? settings.getPageCount() * numCopies : 0);   //計数

      flushLogs();
      // A failed result also reports the masked printer address after the SSID check.
      if (result == Activity.RESULT_OK) {
        sendSsidChange(true);
      } else {
        sendSsidChange(false);
        sendConnectedDeviceError();
      }
    }
  }

  public void sendSupportEvent(final UiEvent uiEvent) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.SUPPORT, uiEvent.getLabel(), clientId, 1);
      flushLogs();
    }
  }

  public void sendRemoteConfig(SetupAction remoteConfig) {
    sendGaEvent(HitCategory.REMOTE, "Remote Config - App", remoteConfig + "," + clientId, 1);
    flushLogsDeferred();
  }

  public void sendLogSendType(ShareAction type) {
    sendGaEvent(HitCategory.LOG, "Log Job - Send Type", type + "," + clientId, 1);
    flushLogsDeferred();
  }

  public void sendStatus(PrinterItem item, String value) {
    // A null value sends the client id alone as the label.
    String label = (value == null)? getClientId() : value + "," + getClientId();
    sendGaEvent(HitCategory.STATUS, item.getLabel(), label, 1);    //プリンターステータス
    flushLogsDeferred();
  }

  public void sendSelectPrinter(PrinterSelectMode mode) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.CONNECT, "Select Printer", mode.getLabel() +  ',' + clientId, 1);
      // Each reported selection also clears the saved Wi-Fi record through PrintingHelper.
      PrintingHelper.clearSavedWifi(context);
      flushLogs();
    }
  }

  public void sendScanStoreType(ShareTarget shareTarget) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.SCAN, "Scan - Scan Store Type", shareTarget.getLabel() + ',' + clientId, 1);
      flushLogs();
    }
  }

  public void sendCameraScanJob(ShareTarget shareTarget, boolean isSingle, boolean needLayout, AutoManualMode autoMode) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.CAMERA_SCAN, "Camera Scan - Job Data", clientId + "," + shareTarget.getLabel() + "," + autoMode.toString() + "," + (isSingle? "ON" : "OFF") + "," + (needLayout? "ON" : "OFF"), 1);
      flushLogs();
    }
  }

  public void sendPhotoEvent(ImageAction type) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      sendGaEvent(HitCategory.PHOTO, type.getLabel(), clientId, 1);
      flushLogs();
    }
  }

  public void sendNfcTap(JobTimeRecord record) {
    if (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
      // Joins the record's fields in a fixed order, with the client id last.
      String value = record.getRecord().toString() + "," + record.getStatus() + "," + record.getErrorCode() + ","
              + record.getErrorMessage() + "," + record.getResult() + "," + record.getFinalStatus()
              + "," + record.getTimeSummary() + "," + clientId;
      sendGaEvent(HitCategory.CONNECT, "NFC - Tap", value, 1);
      flushLogs();
    }
  }

  /**
   * Repeated calls with true install only one crash reporter, and false removes it again if it is
   * still the default handler.
   */
  public void setAnalyticsEnabled(boolean enabled) {
    tracker.enableAutoActivityTracking(enabled);
    setupExceptionReporter(enabled);
  }

  public void sendPincodeCancel() {
    sendGaEvent(HitCategory.LOG, "Log Job - PINCODE Cancel Click", clientId, 1);  //PINCODEキャンセル
    flushLogsDeferred();
  }

  public void sendScreenName(String name) {
    // Screen views go straight to the tracker, with no logcat line, buffering or flush.
    tracker.setScreenName(name);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  public void sendSsidChange(boolean isDone) {
    String value = "";
    // Maps a check result of 0 to 4 to its label and sends it as a detail event; any other result
    // returns without sending anything.
    switch (PrintingHelper.checkWifiNetwork(context, isDone)) {  //WIFI Pref check
      case 0: value = "SAME_NONE"; break;
      case 1: value = "SAME_S"; break;
      case 2: value = "SAME_B"; break;
      case 3: value = "SAME_S_B"; break;
      case 4: value = "NEVER"; break;
      default: return;
    }
    sendDetailEvent("ERR_SSID_IS_CHANGED", value);
  }

  public void sendSettingLog() {
    sendGaEvent(HitCategory.LOG, "Log Job - Setting", clientId, 1);
    flushLogsDeferred();
  }

  public void sendStoreReview(String value) {
    sendGaEvent(HitCategory.SUPPORT, "Store Review", value + "," + getClientId(), 1);    //Google Playストアのレビューを表示
    flushLogsDeferred();
  }

  public void sendPincodeResult(boolean ok) {
    sendGaEvent(HitCategory.LOG, "Log Job - PINCODE", (ok? "Success," : "Fail,") + clientId, 1);  //PINCODE
    flushLogsDeferred();
  }

  public void sendCsbDisable() {
    sendGaEvent(HitCategory.REMOTE, "Remote Config - CSB", "Disable" + "," + clientId, 1);
    flushLogsDeferred();
  }

  public void sendSaveLog(boolean isSaved) {
    sendGaEvent(HitCategory.LOG, "Log Job - Save", (isSaved? "True" : "False") + "," + clientId, 1);  //ログ保存
    flushLogsDeferred();
  }

  public void sendSendSetting() {
    // Reports the current opt-in value itself, so it is sent whatever that value is.
    sendGaEvent(HitCategory.INFO, "Send - Setting", (preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)? "True" : "False") + "," + clientId, 1);
    flushLogs();
  }

  public void sendScanRotate(boolean isRight) {
    sendGaEvent(HitCategory.SCAN, "Scan - Rotate", (isRight? "ON" : "OFF") + "," + clientId, 1);  //Rotate
    flushLogs();
  }

  public void sendTamperDetection() {
    sendGaEvent(HitCategory.SUPPORT, "Tamper Detection", clientId, 1);
    flushLogsDeferred();
  }
}
