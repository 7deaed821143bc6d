package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;

/**
 * The NFC button of the print settings: shows the guide to touch the printer.
 */
class NfcButtonClickListener implements
	View.OnClickListener {
	final PrintSettingActivity activity;
	NfcButtonClickListener(PrintSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View arg0) {
		AnalyticsTracker2 tracker =
				((PrintUtilApp)activity.getApplication()).getPrintHelper();
		// Analytics is optional: without a tracker the event is skipped and the guide still shows.
		if (tracker != null) {
			tracker.sendSupportEvent(UiEvent.PrintNFC);
		}
		// The guide pairs the tap-to-print message with the tap illustration.
		NfcUtil.showNfcGuide(activity.getString(R.string.msg_nfc_guide_tap_print), R.drawable.tap_information, activity);
	}
}
