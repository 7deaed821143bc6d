/*
 * Wi-Fi callback for a scan on ScanSettingActivity that holds the intent to process once
 * connected. Declining shows the Wi-Fi-off alert and reports an NFC tap with the error code
 * NFC_WIFI_OFF. A failure shows only the failure alert. A connection resets the scan controller's
 * connection and passes the stored intent to handleTag as a SCAN.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ScanConnectCallback
implements WifiCallback {

    final ScanSettingActivity activity;
    final Intent intent;

    ScanConnectCallback(final ScanSettingActivity activity,
                        final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onDeclined() {
        PrintingHelper.showSimpleAlertDialog(activity,
                null,
                activity.getString(R.string.cmn_msg_cannot_connect_wifioff),
                "cmn_msg_cannot_connect_wifioff",
                false,
                null,
                null);

        final AnalyticsTracker2 helper = ((PrintUtilApp) activity.getApplication()).getPrintHelper();
        // The time record is created only to carry the SCAN kind and the error code for the NFC
        // tap report.
        final JobTimeRecord timeRecord = new JobTimeRecord(ConnectionKind.SCAN);
        timeRecord.setErrorCode("NFC_WIFI_OFF");
        helper.sendNfcTap(timeRecord);
    }

    @Override
    public void onFailed() {
        PrintingHelper.showSimpleAlertDialog(activity,
                null,
                activity.getString(R.string.cmn_nfc_msg_failed),
                "cmn_nfc_msg_failed",
                false,
                null,
                null);
    }

    @Override
    public void onConnected() {
        PrintingHelper.setAutoOrientation(activity, true);

        activity.scanController.resetConnection();
        activity.scanController.handleTag(intent, true, ConnectionKind.SCAN);
    }
}
