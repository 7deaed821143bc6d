/*
 * Handles a tap on the printer banner by sending a printer-setting analytics event, if the
 * application has a tracker, and then opening the printer selection screen. The screen is started
 * through the fragment, so its result comes back to the fragment under its own request code.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class OpenPrinterSelectListener implements View.OnClickListener {
	final PrinterBannerFragment fragment;
	final Activity activity;

	OpenPrinterSelectListener(PrinterBannerFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tracker can be null, so the event is skipped in that case and the screen still
		// opens.
		AnalyticsTracker2 helper = ((PrintUtilApp)activity.getApplication()).getPrintHelper();
		if (helper != null)
			helper.sendPrinterSettingClick(activity);
		Intent intent = new Intent(activity, SelectPrinterActivity.class);
		fragment.startActivityForResult(intent, PrinterBannerFragment.REQUEST_CODE_SELECT_PRINTER);
	}
}
