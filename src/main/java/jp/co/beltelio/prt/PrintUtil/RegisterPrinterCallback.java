/*
 * Handles the outcome of turning on Wi-Fi for NFC printer registration. If the user declines, it
 * shows the Wi-Fi-off alert and reports an NFC tap record with error NFC_WIFI_OFF. A failure shows
 * the NFC failure alert. Once connected, it shows the connector's progress and passes the tag
 * intent to handleTag.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class RegisterPrinterCallback implements WifiCallback {
   final RegisterPrinterActivity activity;
   final Intent intent;

   RegisterPrinterCallback(RegisterPrinterActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public void onDeclined() {
      PrintingHelper.showSimpleAlertDialog(this.activity, null, this.activity.getString(R.string.cmn_msg_cannot_connect_wifioff), "cmn_msg_cannot_connect_wifioff", false, null, null);
      // The tap record is built with ConnectionKind.CONNECT, the same kind onConnected passes to
      // handleTag.
      JobTimeRecord nfcTap = new JobTimeRecord(ConnectionKind.CONNECT);
      nfcTap.setErrorCode("NFC_WIFI_OFF");
      ((PrintUtilApp)this.activity.getApplication()).getPrintHelper().sendNfcTap(nfcTap);
   }

   @Override
   public void onFailed() {
      PrintingHelper.showSimpleAlertDialog(this.activity, null, this.activity.getString(R.string.cmn_nfc_msg_failed), "cmn_nfc_msg_failed", false, null, null);
   }

   @Override
   public void onConnected() {
      this.activity.connector.showProgress();
      this.activity.connector.handleTag(this.intent, this.activity.skipBonjourTab, ConnectionKind.CONNECT);
   }
}
