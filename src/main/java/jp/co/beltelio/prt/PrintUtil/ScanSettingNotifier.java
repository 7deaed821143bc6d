package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * Discovery controller that also updates the scan settings banner whenever discovery updates.
 */
class ScanSettingNotifier extends DiscoveryController
{
	ScanSettingNotifier(ScanSettingActivity owner, Context context) {
		super(context);
		this.activity = owner;
	}

	@Override
	public void a(String modelName, String ipAddr, String queue) {
		super.a(modelName, ipAddr, queue);
		b(modelName, ipAddr, queue);
	}

	@Override
	public void b() {
		super.b();
		// The banner fragment may be absent, so it is refreshed only when found.
		PrinterBannerFragment f = (PrinterBannerFragment)activity.f().a(R.id.fragment_printer_banner_scan_setting);
		if (f != null) {
			f.updateBannerInfo();
		}
	}

	final ScanSettingActivity activity;
}
