/*
 * Holds the views of one row as found in FileListAdapter.getView. It is stored as the row's tag,
 * so a recycled row skips the findViewById lookups.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder
{
    TextView title;
    ProgressBar mainProgress;
    ProgressBar serviceProgress;
    ThumbnailImageView mainIcon;
    ThumbnailImageView serviceIcon;

    TextView resourceId;
    TextView contentType;
    TextView serviceId;
    TextView mimeType;

    /**
     * Set only for grid rows; these stay null in list rows.
     */
    FrameLayout serviceFrame;
    View serviceBackground;
}
