package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

/**
 * Records a restore of the canvas state to replay on a Canvas.
 */
class RestoreOperation extends CanvasOperation {

	@Override
	public void draw(Canvas canvas) {
		canvas.restore();
	}

}
