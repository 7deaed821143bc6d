/*
 * List-dialog handler for a picture thumbnail that either opens the image or removes the item from
 * the selection.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class PicDialogClickListener implements DialogInterface.OnClickListener {
	final PicActivity activity;
	final PicThumbnailItem item;

	PicDialogClickListener(PicActivity activity, PicThumbnailItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the chosen entry's index: 0 shows the image, 1 deselects it, and any other
		// value does nothing.
		switch (which) {
			case 0 :
				activity.showImage(item);
				break;

			case 1 :
				activity.deselectItem(item);
				break;

			default :
				break;
		}
	}
}
