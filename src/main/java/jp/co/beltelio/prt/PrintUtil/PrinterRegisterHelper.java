/*
 * Drives printer registration. startSnmpLookup clears cached lookup results and runs a
 * ConnectPrinterTask on a new thread. loadPrinterCaps fills sysOid, model name, port and the
 * PDF/XDW direct-support flags from the printer object. registerPrinter then writes these cached
 * values, the chosen name and any login credentials to the preferences and history. showProgress
 * opens a spinner dialog whose cancel button calls cancel, which sets a flag that loadPrinterCaps
 * checks between printer queries. registerPrinter saves whatever the last lookup left in the
 * fields, which is null for any field it has not filled.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrinterRegisterHelper {

  /**
   * Result codes for acquisition. RESULT_UNDEFINED has no initializer, so it holds the int default
   * 0.
   */
  static public int RESULT_FOUND = 1;
  static public int RESULT_NOT_FOUND = 2;
  static public int RESULT_ERROR = 3;
  static public int RESULT_TIMEOUT = 4;
  static public int RESULT_INVALID = -1;
  static public int RESULT_UNDEFINED;

  private ProgressDialog progressDialog = null;
  /**
   * loadPrinterCaps dereferences this without a null check, so it must be assigned before that
   * method runs.
   */
  OutputTargetNetworkPrinter printer = null;

  protected String modelName = null;
  private PrinterAddress pdfDirectSupport = null;
  private PrinterAddress xdwDirectSupport = null;
  private String sysOid = null;
  private String port = null;
  String snmpCommunity = null;
  private String loginName = "";
  private String loginPassword = "";
  
  protected Context context;
  protected boolean cancelled = false;
  
  public PrinterRegisterHelper(Context context) {
    this.context = context;
  }

  /**
   * Each printer query is followed by a cancelled check, so cancelling stops the chain at the next
   * step. A model name or port already supplied to startSnmpLookup skips the matching query. An
   * empty model name takes the else branch: both direct flags become Unknown, and port becomes
   * "515" unless one was given.
   */
  void loadPrinterCaps() {
    sysOid = printer.getSysOid();
    if (cancelled) {
      return;
    }
    if (modelName == null) {
      modelName = printer.getModelName();
      if (cancelled) {
        return;
      }
    }
    if (!modelName.isEmpty()) {
      if (port == null) {
        int printerPort = printer.getPort();
        if (cancelled) {
          return;
        }
        // Values below 0 or above 65535 fall back to 515; for example, 70000 gives "515". Zero is
        // kept as it is.
        if ((printerPort < 0) || (printerPort > 65535)) {
          port = String.valueOf(515);
        } else {
          port = String.valueOf(printerPort);
        }
      }
      PrintCapability capability = printer.getPrintCapability();
      // A null capability leaves both flags Unknown, the same result as any status other than
      // SUPPORTED or UNSUPPORTED.
      if (capability != null) {
        switch (capability.pdfDirect) {
          case SUPPORTED:
            pdfDirectSupport = PrinterAddress.True;
            break;
          case UNSUPPORTED:
            pdfDirectSupport = PrinterAddress.False;
            break;
          default:
            pdfDirectSupport = PrinterAddress.Unknown;
            break;
        }
        switch (capability.xdwDirect) {
          case SUPPORTED:
            xdwDirectSupport = PrinterAddress.True;
            break;
          case UNSUPPORTED:
            xdwDirectSupport = PrinterAddress.False;
            break;
          default:
            xdwDirectSupport = PrinterAddress.Unknown;
            break;
        }
      } else {
        pdfDirectSupport = PrinterAddress.Unknown;
        xdwDirectSupport = PrinterAddress.Unknown;
      }
    } else {
      if (port == null) {
        port = String.valueOf(515);
      }
      pdfDirectSupport = PrinterAddress.Unknown;
      xdwDirectSupport = PrinterAddress.Unknown;
    }
  }
  
  /**
   * Sets the flag first so a running loadPrinterCaps stops at its next check.
   */
  protected void cancel() {
    cancelled = true;
    if (printer != null) {
      printer.cancelPrinterInfoAcquisition();
    }
  }

  /**
   * Only the result code 0 (RESULT_UNDEFINED) triggers the Wi-Fi network check. All other codes,
   * and the job argument, have no effect here.
   */
  public void onAcquisitionResult(int result, PrintJobInfo job) {

    if (result == RESULT_UNDEFINED) {
      PrintingHelper.checkWifiNetwork(context, true);
    }
    
  }

  
  /**
   * Saves current login credentials.
   */
  public void setLoginCredentials(String userName, String password) {
    loginName = userName;
    loginPassword = password;
  }

  
  /**
   * Clears earlier capability results so a new lookup starts fresh; a null model name or port
   * makes loadPrinterCaps query the printer.
   */
  public void startSnmpLookup(final PrinterSelectMode type, final String ipAddress, final String portString, 
      final String queue, final int timeout, final String modelName, final String snmpCommunity) {
    
    Log.v("PrinterRegister", "startSnmp ip:" + ipAddress);
    
    pdfDirectSupport = null;
    xdwDirectSupport = null;
    sysOid = null;
    this.modelName = modelName;
    this.port = portString;
    this.snmpCommunity = snmpCommunity;
    // new Handler() binds to the calling thread's Looper and throws if that thread has none, so
    // this method must run on a looper thread such as the main thread.
    final Handler handler = new Handler();
    new Thread(new ConnectPrinterTask(this, ipAddress, queue, handler, type, timeout)).start();
  }

  /**
   * <p>登録に使用するデータを呼び出し元から受け取り、各 SharedPreferences に保存</p> 
   *  
   * @return true
   */
  public boolean registerPrinter(final PrinterSelectMode type, final String ipAddress, 
      final String queue, final int timeout, final String printerName) {
    
    AnalyticsTracker2 tracker;
    // An Activity context uses the tracker held by the PrintUtilApp application. Any other context
    // gets a new AnalyticsTracker2.
    if (context instanceof Activity) {
      tracker = ((PrintUtilApp) ((Activity) context).getApplication()).getPrintHelper();
    } else {
      tracker = new AnalyticsTracker2(context);
    }
    tracker.sendSelectPrinter(type);
    
    // The currently saved printer moves into history before it is overwritten, unless it was
    // connected By_NFC_direct. Any history entry under the new name is then removed, so the
    // history holds no entry under the name about to be saved as current.
    final PrinterInfo previousPrinter = PrinterPreferences.loadPrinterInfo(context);
    
    if ((previousPrinter != null) && (previousPrinter.connectionMethod != PrinterSelectMode.By_NFC_direct)) {
      PrinterHistory.addPrinter(previousPrinter, context);
    }
    
    PrinterHistory.removeByName(printerName, context);
    // Port, model name, sysOid and the direct flags come from fields filled by the last lookup,
    // not from this method's arguments.
    PrinterPreferences.savePrinter(context, type, ipAddress, port,
        timeout, queue, modelName, sysOid, printerName);
    PrinterPreferences.saveDirectFlags(pdfDirectSupport, xdwDirectSupport,
        context);
    // bonjourAuth
    PrinterPreferences.saveBonjourNames(loginName, loginPassword, context);
    PrinterPreferences.updateLastUsageDate(context);
    
    return true;
  }

  public void dismissProgress() {
    // Clearing the reference lets the next showProgress build a fresh dialog and reset cancelled.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  public boolean isProgressShowing() {
    return (progressDialog != null) ? progressDialog.isShowing() : false;
  }

  public void showProgress() {
    // While a dialog already exists this does nothing, so cancelled is reset only when a new
    // dialog is created.
    if (progressDialog == null) {
      cancelled = false;
      progressDialog = new ProgressDialog(context);
      progressDialog.setCancelable(true);
      // The click is handled by the listener set in onShow so the dialog stays open
      progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          final ProgressDialog dlg = (ProgressDialog) dialog;
          final Button button = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Disabling the button stops repeated presses. The dialog stays on screen with the
              // canceling message until dismissProgress is called.
              dlg.setMessage(context.getString(R.string.csh_msg_canceling));
              button.setEnabled(false);
              cancel();
            }
          });
        }
      });
      // Taps outside the dialog do not close it, so only the buttons or dismissProgress end it.
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(context.getString(R.string.cmn_snmp_msg_connecting));
      progressDialog.show();
    }
  }
}
