/*
 * Gallery adapter that shows one thumbnail for each item the activity has selected, or a single
 * placeholder entry when none are selected. Items and ids are just their positions. New views are
 * ThumbnailImageViews that load through the shared worker thread and are styled once on creation.
 * Recycled views get only their item and content description updated.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PicGalleryAdapter extends BaseAdapter {

	final PicActivity activity;

	public PicGalleryAdapter(PicActivity activity, PicWorkerThread mWorkerThread) {
		// keep a reference to the worker thread used by the thumbnail views
		super();
		this.activity = activity;
        this.thumbnailLoader = mWorkerThread;
    }
    private PicWorkerThread thumbnailLoader;

    @Override
    public int getCount() {
        // Example: three selected items give a count of 3, and none give a count of 1.
        if (activity.selectedItems.size() > 0) {
			return activity.selectedItems.size();
		} else {
            // a single placeholder item when nothing is selected
            return 1;
        }
    }

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbnailImageView imageView = (ThumbnailImageView) convertView;

		// create a view if there isn't one to recycle
		if (imageView == null) {
			imageView = new ThumbnailImageView(activity, parent.getContext(), thumbnailLoader);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // set the width/height to 72 dp in real pixels
            int sizeInPixels = PrintingHelper.dpToPx(activity, 72.0);
            imageView.setLayoutParams(new Gallery.LayoutParams(sizeInPixels, sizeInPixels));

            Drawable background;
            // The background is chosen only when a view is created, so a recycled view keeps the
            // background it was created with.
            if (activity.selectedItems.size() > 0) {
                int defaultColor = Color.WHITE;
                int checkedColor = Color.GRAY;
                int[] parms = new int[] {defaultColor, checkedColor};
                // A vertical white-to-gray gradient behind each selected thumbnail.
                background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, parms);
            } else {
                background = parent.getBackground();
            }
            imageView.setBackgroundDrawable(background);
            
            imageView.setPadding(5, 5, 5, 5);
		}

       	// If source is null, setItem receives null and no content description is set.
       	PicThumbnailItem source = activity.getSelectedItem(position);
       	imageView.setItem(source);

        // add a content description
    	if (source != null) {
    		String path = activity.getSelectedItem(position).getFilePath();    		
            // The description is the file name after the last '/': "/sdcard/DCIM/a.jpg" gives
            // "a.jpg", and a path with no slash is used whole because lastIndexOf returns -1.
            imageView.setContentDescription(path.substring(path.lastIndexOf("/")+1));
        }
		return imageView;
	}
}
