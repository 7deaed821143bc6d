/*
 * Image view bound to one thumbnail item at a time. Binding retains the item's thumbnail and
 * either shows it at once or queues a background load. Clearing releases the thumbnail and cancels
 * a pending load when the release returns true.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

class ThumbnailImageView extends AppCompatImageView {
    final PicActivity activity;
    protected PicThumbnailItem item;
    protected PicWorkerThread loader;
    protected Runnable loadTask;

    public ThumbnailImageView(PicActivity activity, Context context, PicWorkerThread loader) {
        super(context);
        this.activity = activity;
        this.loader = loader;
    }

    private void applyItem(PicThumbnailItem newItem) {
        // Releases the previous item first, so each retain is paired with one release.
        clearImage();
        item = newItem;
        item.retainThumbnail();
        Bitmap thumbnail = item.getThumbnail();
        if (thumbnail != null) {
            setImageBitmap(thumbnail);
        } else {
            loadTask = new BitmapLoadRunnable(this);
            loader.post(loadTask);
        }
    }

    public void setItem(PicThumbnailItem val) {
        // Binding the same item again is ignored, which keeps its retain count and any pending
        // load.
        if (item != val)
            applyItem(val);
    }

    public void clearImage() {
        if (item != null) {
            if (item.releaseThumbnail()) {
                if (loadTask != null) {
                    loader.cancel(loadTask);
                }
            }
            item = null;
        }
        // Blanks the image even when no item was bound.
        setImageDrawable(null);
    }

    @Override
    protected void finalize() throws Throwable {
        clearImage();
        super.finalize();
    }
}
