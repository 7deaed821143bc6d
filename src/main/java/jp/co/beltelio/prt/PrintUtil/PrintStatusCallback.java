/*
 * Discovery controller for the print settings screen. Each Wi-Fi Direct device update goes through
 * the base handling and then registers that device as a printer.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

class PrintStatusCallback extends DiscoveryController {
	final PrintSettingActivity activity;

	PrintStatusCallback(PrintSettingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void setWifiDirectDevice(String oid, String state, String reason) {
		super.setWifiDirectDevice(oid, state, reason);
		registerPrinter(oid, state, reason);
	}
}
