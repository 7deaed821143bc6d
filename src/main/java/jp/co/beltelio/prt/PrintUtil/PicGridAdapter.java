/*
 * Adapter that shows the PicActivity's photos list as a grid of square cells, each columnWidth
 * pixels on a side. Cells are PreviewCanvasView instances that are reused when Android passes a
 * convertView. Each cell gets its photo item, the worker-thread callback, and the file name as its
 * content description. The selected and unselected drawables are created once and sized to a fifth
 * of the column width. For example, a 300-pixel column gives 60 by 60 markers.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class PicGridAdapter extends BaseAdapter {
		final PicActivity activity;
		private PicWorkerThread callback;
		Drawable selectedDrawable, unselectedDrawable;
		public PicGridAdapter(PicActivity activity, Context c, PicWorkerThread callback) {
			super();
			this.activity = activity;
			
			this.callback = callback;
			
			int width = activity.columnWidth / 5;
			Resources r = c.getResources();
			selectedDrawable = (Drawable)r.getDrawable(R.drawable.pic_selected_on);
			selectedDrawable.setBounds(0, 0, width, width);
			unselectedDrawable = (Drawable)r.getDrawable(R.drawable.pic_selected_off);
			unselectedDrawable.setBounds(0, 0, width, width);
		}
		
		@Override
		public int getCount() {
			return activity.photos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the photo, so callers must index
			// activity.photos to reach the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			PreviewCanvasView imageView = (PreviewCanvasView)convertView;
			if (imageView == null) {
				// New cells are sized and styled only when first created. A recycled view keeps
				// these settings and only receives the new item below.
				imageView = new PreviewCanvasView(PicGridAdapter.this, parent.getContext(), callback);
				imageView.setLayoutParams(new AbsListView.LayoutParams(activity.columnWidth, activity.columnWidth));
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 0);
			} 
			
		
			PicThumbnailItem photo = (PicThumbnailItem) activity.photos.get(position);
			imageView.setItem(photo);
			
			if (photo != null) {
				String fn = photo.getFilePath();
				// Keeps the text after the last slash, so "/sdcard/DCIM/a.jpg" becomes "a.jpg". A
				// path with no slash is used whole.
				fn = fn.substring(fn.lastIndexOf("/") + 1);
				imageView.setContentDescription(fn);
			}
			
			return imageView;
		}

	
	}
