/*
 * Runnable that ends an IP-address check in error: it closes the owning screen's progress
 * indicator, then shows a dialog saying the entered address is invalid.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class InvalidIpRunnable implements Runnable {
	final HostReachabilityTask owner;

	InvalidIpRunnable(HostReachabilityTask c) {
		owner = c;
	}

	@Override
	// Show invalid IP error dialog.
	public void run() {
		owner.owner.controller.dismissProgress();
		PrintingHelper.createCancelableDialog(owner.owner.getActivity(), null, owner.owner.getString(R.string.err_ipaddress_input_invalid), "err_ipaddress_input_invalid", owner.owner.getString(android.R.string.ok), null, false, null, null);
	}
}
