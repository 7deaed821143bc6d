/*
 * Click handler for the scan screen's NFC button that logs a ScanNFC support event and shows the
 * tap-to-scan NFC guide.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;

class NfcScanClickListener implements
	View.OnClickListener {

	final ScanSettingActivity activity;

	NfcScanClickListener(ScanSettingActivity activity){

		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		// NFCスキャン操作を記録する
		AnalyticsTracker2 tracker =
				((PrintUtilApp)activity.getApplication()).getPrintHelper();
		// The app's tracker may be null, so only the event is skipped and the guide is still
		// shown.
		if (tracker != null) {
			tracker.sendSupportEvent(UiEvent.ScanNFC);
		}
		NfcUtil.showNfcGuide(activity.getString(R.string.msg_nfc_guide_tap_scan), R.drawable.tap_information, activity);
	}
}
