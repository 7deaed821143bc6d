package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a selected photo in the gallery shows its menu (show, deselect).
 */
class GalleryLongClickListener implements AdapterView.OnItemLongClickListener {
	final PicActivity activity;

	GalleryLongClickListener(PicActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		PicThumbnailItem item = activity.getSelectedItem(position);
		// No item at this position: returning false leaves the press unconsumed, so a plain click
		// may still follow.
		if (item == null) {
			return false;
		}
		activity.showItemMenu(item);
		// true consumes the long press, so no click follows it.
		return true;
	}
}
