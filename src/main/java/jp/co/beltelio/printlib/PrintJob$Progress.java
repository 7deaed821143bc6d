/*
 * Maps phase progress onto a single 0–1 bar: physical-page rendering fills the first 1 -
 * transferRate of it and transfer fills the rest, and subclasses receive the combined value
 * through setProgress. startPhysicalPagesProgress must run before in-page reports so the per-page
 * share is known.
 */
package jp.co.beltelio.printlib;

public abstract class PrintJob$Progress {
	private static final boolean USE_SECONDARY_PROGRESS = false;
	private float _ratioPhysicalPages;
	private float _ratioAPhysicalPage;
	private float _offsetPhysicalPages;
	private float _ratioTransfer;

	protected abstract void setProgress(float progress);
	
	protected abstract void setSecondaryProgress(float progress);

	public PrintJob$Progress(float transferRate, float secondaryTransferRate) {
		// Example with transferRate 0.25: pages fill 0–0.75, and a transfer report of 0.5 gives
		// 0.75 + 0.125 = 0.875.
		_ratioPhysicalPages = (1.0f - transferRate);
		_ratioTransfer = transferRate;
	}
	
	public abstract boolean isCancelled();

	public void setDocumentProgress(float progress) {
		setProgress(progress);
	}
	
	protected void setRawTransferProgress(float progress) {
		setProgress(_ratioPhysicalPages + progress * _ratioTransfer);
	}
	
	public void setTransferProgress(float progress) {
		setRawTransferProgress(progress);
	}
	
	public void startPhysicalPagesProgress(int numPages) {
		_ratioAPhysicalPage = 1.0f / (float)numPages;
	}
	
	public void setPhysicalPagesProgress(float progress) {
		this.setRawPhysicalPagesProgress(progress);
		_offsetPhysicalPages = progress;
	}

	/**
	 * Places a fraction inside the current page: with 4 pages and the offset at 0.25, an input of
	 * 0.5 gives 0.375 before the page-phase scaling.
	 */
	protected void setRawProgressInPhysicalPage(float progress) {
		setRawPhysicalPagesProgress(_offsetPhysicalPages + progress * _ratioAPhysicalPage);
	}

	protected void setRawPhysicalPagesProgress(float progress) {
		setProgress(_ratioPhysicalPages * progress);
	}
}
