package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

/**
 * A recorded drawing step that is replayed onto a canvas.
 */
abstract class CanvasOperation {
	
	/**
	 * Replays this step onto the given canvas; it may run more than once.
	 */
	public abstract void draw(Canvas canvas);
	
	/**
	 * Frees held resources. It does nothing by default.
	 */
	public void release() {}
}
