package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

/**
 * Records a save of the canvas state to replay on a Canvas.
 */
class SaveOperation extends CanvasOperation {

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
	}

}
