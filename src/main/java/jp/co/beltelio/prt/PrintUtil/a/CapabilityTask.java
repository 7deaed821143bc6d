/*
 * Runs one capability lookup for a printer off the main thread. It then removes itself from its
 * manager's pending map and hands the result, possibly null, to the callback on the main thread.
 * If cancelled, onPostExecute is skipped and the printer's info acquisition is cancelled instead.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;

public class CapabilityTask extends AsyncTask <Void, Void, PrintCapability> {

	OutputTargetNetworkPrinter printer;
	Context context;
	CapabilityCallback callback;
	final CapabilityManager manager;
	private long startTime;

	public CapabilityTask(CapabilityManager mgr, OutputTargetNetworkPrinter p,
			CapabilityCallback cb, long startTime, Context ctx) {
		super();
		manager = mgr;
		printer = p;
		context = ctx;
		callback = cb;
		this.startTime = startTime;
	}

	protected PrintCapability fetchCapability(Void... params) {
		return manager.getCapability(printer);
	}

	protected void deliverCapability(PrintCapability result) {
        // Removing the entry first keeps cancelAll from cancelling a task whose result was already
        // delivered.
        manager.cancelTask(startTime);
		callback.onCapability(result);
		super.onPostExecute(result);
	}

	@Override
	protected PrintCapability doInBackground(Void... params) {
		return fetchCapability(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		printer.cancelPrinterInfoAcquisition();
	}

	@Override
	protected void onPostExecute(PrintCapability result) {
		deliverCapability(result);
	}
}
