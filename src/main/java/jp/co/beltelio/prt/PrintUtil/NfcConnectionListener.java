/*
 * Wi-Fi connection callbacks for an NFC tap on the print settings screen. On connect it locks
 * orientation, shows progress and hands the tag intent to the print controller for printing. On a
 * declined Wi-Fi prompt it asks the user to turn Wi-Fi on and sends an NFC_WIFI_OFF record to
 * analytics. On failure it only shows an NFC failure message.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class NfcConnectionListener implements WifiCallback {
	final PrintSettingActivity activity;
	final Intent intent;

	NfcConnectionListener(PrintSettingActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onConnected() {
		// Orientation is locked while the tag is handled; later steps of the flow must release it.
		PrintingHelper.setAutoOrientation(activity, true);
		activity.printController.showProgress();
		activity.printController.handleTag(intent, true, ConnectionKind.PRINT);
	}

	@Override
	public void onDeclined() {
		// ユーザにWiFiOFFのためWiFiOnを促す警告ダイアログを表示する
		PrintingHelper.showSimpleAlertDialog(
			activity,
			null,
			activity.getString(R.string.cmn_msg_cannot_connect_wifioff),
			"cmn_msg_cannot_connect_wifioff",
			false,
			null,
			null);

		// NFC通信の失敗を送信
		AnalyticsTracker2 tracker =
				((PrintUtilApp)activity.getApplication()).getPrintHelper();

		// A fresh PRINT record carries only the error code, because no printer information was
		// gathered before the decline.
		JobTimeRecord record = new JobTimeRecord(ConnectionKind.PRINT);
		record.setErrorCode("NFC_WIFI_OFF");
		tracker.sendNfcTap(record);
	}

	@Override
	public void onFailed() {
		// ユーザにNFCに失敗したことを通知するメッセージダイアログを表示する
		PrintingHelper.showSimpleAlertDialog(
			activity,
			null,
			activity.getString(R.string.cmn_nfc_msg_failed),
			"cmn_nfc_msg_failed",
			false,
			null,
			null);
	}
}
