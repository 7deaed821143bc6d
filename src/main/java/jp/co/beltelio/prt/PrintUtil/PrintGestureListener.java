/*
 * Single-tap handler for PrintActivity's preview that opens page selection. It uses page 0 on a
 * PreviewLayout and the page under the tap on a PreviewPageView, and ignores other views or a
 * negative page.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PrintGestureListener extends GestureDetector.SimpleOnGestureListener {

	PrintGestureListener(PrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		int page = 0;
		// contentView is the view PrintTouchListener recorded on the latest touch.
		if (activity.contentView instanceof PreviewLayout) {
			page = 0;
		} else if (activity.contentView instanceof PreviewPageView) {
			page = ((PreviewPageView)activity.contentView).getPageAt(e);
			if (page < 0) {
				return false;
			}
		} else {
			return false;
		}
		activity.openPageSelection(page);
		return true;
	}

	final PrintActivity activity;
}
