package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a selected photo in the gallery opens it in the image screen.
 */
class GalleryClickListener implements AdapterView.OnItemClickListener {
	final PicActivity activity;

	GalleryClickListener(PicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is looked up among the selected items, as in the long-press handler.
		activity.showImage(activity.getSelectedItem(position));
	}
}
