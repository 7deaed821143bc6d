/*
 * Ties thumbnail refreshing in the picture list to scroll state. The activity's thumbnail cache is
 * stopped during a fling and started on any other state. Per-frame scroll positions are ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

class PicScrollListener implements android.widget.AbsListView.OnScrollListener {
	final PicActivity activity;

	/**
	 * Constructor
	 *
	 */
	PicScrollListener(PicActivity activity)
	{
		this.activity = activity;
	}

	/*
	 * onScroll
	 *
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/*
	 * onScrollStateChanged
	 *
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
		// If flinging, suspend refreshment of thumbnails
		switch (scrollState) {
		case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			activity.thumbnailCache.stop();
			break;
		// Idle and touch scrolling both land here, so a fling that comes to rest restarts the
		// cache; start runs on each non-fling state change.
		default:
			activity.thumbnailCache.start();
			break;
		}
	}
}
