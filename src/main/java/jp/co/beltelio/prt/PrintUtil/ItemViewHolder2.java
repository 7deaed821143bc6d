package jp.co.beltelio.prt.PrintUtil;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one list item.
 */
class ItemViewHolder2 {
	/**
	 * Adapter that created this holder.
	 */
	final PrinterListAdapter2 owner; 
    TextView titleView;
    ImageView iconView;

    ItemViewHolder2(PrinterListAdapter2 owner) {
    	this.owner = owner;
    }
}
