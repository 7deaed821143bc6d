/*
 * RecyclerView that sets its grid column count from the width it is measured at. The count is
 * based on the columnWidth attribute set in layout XML, and every item is spaced by
 * GridSpacingDecoration.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class GridRecyclerView extends RecyclerView {
	private GridLayoutManager layoutManager;
	private int columnWidth = -1;

	public GridRecyclerView(Context context) {
		super(context);
		initialize(context, null);
	}

	public GridRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public GridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Only android:columnWidth is read from the XML attributes; -1 means it is unset.
			int[] attrsArray = { android.R.attr.columnWidth };
			TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
			columnWidth = array.getDimensionPixelSize(0, -1);
			array.recycle();
		}

		// The grid starts with one column, and onMeasure widens it once a width is known.
		layoutManager = new GridLayoutManager(context, 1);
		this.setLayoutManager(layoutManager);
		this.addItemDecoration(
			new GridSpacingDecoration(this, context, R.dimen.grid_view_space)
		);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);

		if (columnWidth > 0) {
			// For example, a measured width of 1080 px and a columnWidth of 300 px give 1080 / 300
			// = 3 columns; a width narrower than one column is raised to 1 column.
			int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
			layoutManager.setSpanCount(spanCount);
		}
	}
}
