/*
 * Gives BaseRenderer the owner's canvas, read on every call so a later setCanvas takes effect.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

class CanvasContextWrapper extends BaseRenderer {
	final CanvasContext owner;

	CanvasContextWrapper(CanvasContext owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public Canvas getCanvas() {
		return owner.canvas;
	}
}
