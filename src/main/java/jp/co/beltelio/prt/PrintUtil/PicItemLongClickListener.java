/*
 * Opens the image view for a long-pressed grid item, using the same position to index the
 * activity's photo list.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;

class PicItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
	final PicActivity activity;

	/**
	 * Constructor
	 *
	 */
	PicItemLongClickListener(PicActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id)
	{
		activity.showImage((PrintImage) activity.photos.get(position));
		// Returning true consumes the long press.
		return true;
	}
}
