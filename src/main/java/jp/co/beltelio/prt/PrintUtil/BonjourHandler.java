/*
 * Forwards message code 0 to PrinterDiscovery.updateFromSource for the owner with the Bonjour
 * protocol; other message codes are ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

/**
 * Bonjourハンドラ
 */
class BonjourHandler extends Handler {
	final PrinterDiscovery owner;

	BonjourHandler(PrinterDiscovery owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 0) {
			PrinterDiscovery.updateFromSource(owner, DiscoveryProtocol.BONJOUR);
		}
	}
}
