/*
 * When a page thumbnail finishes, hides that page's progress bar and invalidates the view so it
 * redraws from the cache.
 */
package jp.co.beltelio.prt.PrintUtil;

class PreviewThumbnailListener implements ResultCallback2 {
	final PreviewPageView preview;

	/**
	 * Constructor
	 *
	 */
	PreviewThumbnailListener(PreviewPageView preview)
	{
		this.preview = preview;
	}

	@Override
	public void onResult(PreviewDrawer data) {
		preview.progressBar.setVisibility(android.view.View.INVISIBLE);
		preview.invalidate();
	}
}
