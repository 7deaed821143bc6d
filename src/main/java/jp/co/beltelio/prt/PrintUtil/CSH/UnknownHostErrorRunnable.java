/*
 * Shows the unknown-host certificate error dialog on the hub activity, which it reaches through
 * the CertificateCheckRunnable that posts it when no network is available.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class UnknownHostErrorRunnable implements Runnable {

	CertificateCheckRunnable owner;
	UnknownHostErrorRunnable(CertificateCheckRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.showErrorDialog(owner.activity.getString(R.string.err_title), owner.activity.getString(R.string.err_certificate_unknownHost), "err_certificate_unknownHost");
	}

}
