/*
 * Discovery controller for the scan settings screen. A Wi-Fi Direct device that is set is also
 * registered as the printer. When the channel disconnects, the printer banner is refreshed if that
 * fragment is present.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class ScanSettingNotifier extends DiscoveryController
{
	ScanSettingNotifier(ScanSettingActivity owner, Context context) {
		super(context);
		this.activity = owner;
	}

	@Override
	public void setWifiDirectDevice(String modelName, String ipAddr, String queue) {
		// Base handling runs first, then the device is registered with the same model name,
		// address and queue.
		super.setWifiDirectDevice(modelName, ipAddr, queue);
		registerPrinter(modelName, ipAddr, queue);
	}

	@Override
	public void onChannelDisconnected() {
		super.onChannelDisconnected();
		PrinterBannerFragment f = (PrinterBannerFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_printer_banner_scan_setting);
		// The banner fragment may be absent from the layout, in which case nothing is refreshed.
		if (f != null) {
			f.updateBannerInfo();
		}
	}

	final ScanSettingActivity activity;
}
