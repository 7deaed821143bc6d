/*
 * DeviceManager for the print service whose hasValidConnection always reports true, so callers
 * asking it always see a usable connection.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import android.app.Application;

import jp.co.beltelio.prt.PrintUtil.DeviceManager;

class ServiceDeviceManager extends DeviceManager {
	final PrintIntentService service;

	ServiceDeviceManager(PrintIntentService printIntentService, Application application) {
		super(application);
		this.service = printIntentService;
	}

	@Override
	public boolean hasValidConnection() {
		// 常に有効な接続があるものとして扱う
		return true;
	}

}
