/*
 * Draws buffered image rows onto a canvas one at a time through a one-row bitmap, offset by the
 * clip rectangle.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class CanvasBufferDrawer implements ByteBufferProcessor {
	final PrintImagePicture owner;

	final Canvas canvas;

	final Bitmap bitmap;

	CanvasBufferDrawer(PrintImagePicture owner, Canvas canvas, Bitmap bitmap) {
		this.owner = owner;
		this.canvas = canvas;
		this.bitmap = bitmap;
	}

	@Override
	public boolean doProc(ByteBuffer buffer) {
		// Multiplying by 72 over the context scale undoes the device-pixel scaling applied when
		// the rows were stored.
		float zoom = 72 / owner.printContext.scale;
		canvas.scale(zoom, zoom);

		float translateX = owner.clipRect.left;
		float translateY = owner.clipRect.top;

		for (int top = 0; top < owner.height; ++top) {
			((Buffer) buffer).position(owner.width * top * 4);
			bitmap.copyPixelsFromBuffer(buffer);
			canvas.drawBitmap(bitmap, translateX, top + translateY, null);
		}

		return true;
	}
}
