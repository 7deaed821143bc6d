package jp.co.beltelio.prt.PrintUtil;

class ShowIpConnectRunnable implements Runnable {
	final HostReachabilityTask owner;

	ShowIpConnectRunnable(HostReachabilityTask c) {
		owner = c;
	}

	@Override
	// Start the printer lookup for the entered IP address.
	public void run() {
		// The entered IP address is passed as both the address argument and the last argument.
		owner.owner.controller.startSnmpLookup(PrinterSelectMode.By_IPAddress, owner.owner.ipAddress, owner.address, owner.queue, 1, null, owner.owner.ipAddress);
	}
}
