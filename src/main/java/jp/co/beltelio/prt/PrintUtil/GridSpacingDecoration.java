/*
 * RecyclerView decoration that puts a fixed gap below every item and nothing on the other sides.
 * The gap comes from a dimension resource, converted to whole pixels when the decoration is built.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  
  final GridRecyclerView gridView;
  private int spacing;

  private GridSpacingDecoration(GridRecyclerView grid, int spacingSize) {
    super();
    this.gridView = grid;
    this.spacing = spacingSize;
  }

  GridSpacingDecoration(GridRecyclerView grid, Context context, int spacingResourceId) {
    this(grid, context.getResources().getDimensionPixelSize(spacingResourceId));
  }

  @Override
  public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
      final RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // This replaces whatever the superclass call set, so left, top and right are always zero and
    // only the bottom carries spacing.
    outRect.set(0, 0, 0, spacing);
  }
}
