/*
 * Runs on the Looper of the thread that created it, unwraps the PrinterStatus a StatusCheckTask
 * posted, and passes it to the listener.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class StatusHandler extends Handler {
	final StatusChecker owner;
	final StatusListener listener;
	StatusHandler(StatusChecker owner,
		StatusListener listener) {
		super();
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		PrinterStatus status = (PrinterStatus) msg.obj;
		Log.d(StatusChecker.TAG, "Status completed : " + status);
		listener.onStatus(status);
	}
}
