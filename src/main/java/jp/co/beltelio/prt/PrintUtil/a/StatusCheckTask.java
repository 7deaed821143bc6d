/*
 * Worker-thread body of one status check. It reads the saved printer address, decides a
 * PrinterStatus and posts it to the handler unless the owning checker was cancelled. With no
 * address the result is NotSelected, and with Wi-Fi off it is NotFound. Otherwise a print check
 * probes the LPD port and a scan check queries the printer model.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.DeviceManager;
import jp.co.beltelio.prt.PrintUtil.PrinterPreferences;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class StatusCheckTask implements Runnable {

	final StatusChecker owner;
	final boolean isPrint;
	final Handler handler;
	StatusCheckTask(StatusChecker owner,
			boolean isPrint,
			Handler handler) {
		super();
		this.owner = owner;
		this.isPrint = isPrint;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message m = new Message();
		m.obj = PrinterStatus.Undefined;

		String addr = PrinterPreferences.getIpAddress(owner.context);

		PrinterStatus status = PrinterStatus.Undefined;
		boolean wifiOn = false;
		if (TextUtils.isEmpty(addr)) {
			status = PrinterStatus.NotSelected;
		} else {
			wifiOn = PrintingHelper.isWifiEnabled(owner.context);
			if (!wifiOn) {
				status = PrinterStatus.NotFound;
			} else {
				if (isPrint) {
					status = owner.checkLpd(addr);
					Log.d(StatusChecker.TAG, "Status[Print] : " + status);
					// In Bonjour mode a NotFound result gets one retry against the freshly
					// resolved host. The cancel flag is rechecked before and after resolving, so a
					// cancelled check stops early.
					if (status == PrinterStatus.NotFound) {
						if (DeviceManager.isBonjourMode((Application) owner.app) && !owner.cancelled) {
							String resolved = owner.resolveHost(owner.app);
							if ((resolved != null) && !owner.cancelled) {
								status = owner.checkLpd(resolved);
								Log.d(StatusChecker.TAG, "Status[Print](After Resolve) : " + status);
							}
						}
					}
				} else {
					status = owner.checkSnmp(addr);
					Log.d(StatusChecker.TAG, "Status[Scan] : " + status);
					if (status == PrinterStatus.NotFound) {
						if (DeviceManager.isBonjourMode((Application) owner.app) && !owner.cancelled) {
							String resolved = owner.resolveHost(owner.app);
							if ((resolved != null) && !owner.cancelled ) {
								status = owner.checkSnmp(resolved);
								Log.d(StatusChecker.TAG, "Status[Scan](After Resolve) : " + status);
							}
						}
					}
				}
			}
		}
		m.obj = status;

		// A cancelled check sends nothing, so the listener is never called for it.
		if (!owner.cancelled) {
			handler.sendMessage(m);
		}
	}
}
