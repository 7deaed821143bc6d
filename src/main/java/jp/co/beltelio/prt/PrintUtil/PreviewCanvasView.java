/*
 * A thumbnail view for PicGridAdapter that draws the adapter's selected or unselected drawable,
 * chosen by the item's flag. super.onDraw runs first, so the marker lies on top of the image.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Canvas;

class PreviewCanvasView
extends ThumbnailImageView {

    final PicGridAdapter drawers;

    public PreviewCanvasView(final PicGridAdapter drawers,
                             final Context context,
                             final PicWorkerThread picWorker) {
        super(drawers.activity, context, picWorker);
        this.drawers = drawers;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // 選択状態を表す図形を描画する
        (this.item.getFlag()
                ? this.drawers.selectedDrawable
                : this.drawers.unselectedDrawable).draw(canvas);
    }
}
