/*
 * Plain holder for the views of one list row: title, subtitle, thumbnail, size and date, plus the
 * row root. The fields start null and are set by whoever inflates the row.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    View rootView;
    TextView titleView;
    TextView subtitleView;
    ImageView thumbnailView;
    TextView sizeView;
    TextView dateView;
}
