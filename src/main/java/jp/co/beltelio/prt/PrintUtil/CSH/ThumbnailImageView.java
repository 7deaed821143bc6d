package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Row icon of the hub lists. It remembers the thumbnail task loading into it, so a recycled row
 * can cancel the load of its previous item.
 */
public class ThumbnailImageView extends AppCompatImageView {
    /**
     * null until a task is set. A new task replaces the old one without cancelling it.
     */
    private ThumbnailLoadTask workingTask = null;

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailLoadTask getWorkingTask() {
        return workingTask;
    }

    public void setThumbnailGetTask(ThumbnailLoadTask task) {
        workingTask = task;
    }
}
