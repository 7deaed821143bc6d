/*
 * Wraps a call to rebuildPages on the given PreviewLayout in a Runnable, so the rebuild can be
 * queued and run later.
 */
package jp.co.beltelio.prt.PrintUtil;

class PreviewUpdater implements Runnable {
	final PreviewLayout layout;
	
	PreviewUpdater(final PreviewLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public void run() {
		this.layout.rebuildPages();
	}
}
