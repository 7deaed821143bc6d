/*
 * Replays a clip rectangle copied at construction, so later changes to the caller's RectF have no
 * effect.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;
import android.graphics.RectF;

class ClipOperation extends CanvasOperation {
	private RectF clip;
	
	public ClipOperation(RectF rect) {
		clip = new RectF(rect);
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.clipRect(clip);
	}
}
