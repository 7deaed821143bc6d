package jp.co.beltelio.prt.PrintUtil;

import java.util.List;

/**
 * What PicActivity keeps across a restart: the photo list, the scroll position, the selection
 * and the thumbnail scale (the gallery position it is handed is not restored).
 */
class PicState {
	/**
	 * The lists are kept as handed in, not copied, so later changes to them change this state too.
	 */
	final List photos;
	final int savedPosition;
	final List selectedItems;
	final float scale;

	/**
	 * selectedPosition is accepted but not stored.
	 */
	PicState(List photos, int savedPosition, List selectedItems, int selectedPosition, float scale) {
		this.photos = photos;
		this.savedPosition = savedPosition;
		this.selectedItems = selectedItems;
		this.scale = scale;
	}
}
