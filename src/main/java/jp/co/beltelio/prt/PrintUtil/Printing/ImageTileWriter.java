/*
 * Renders a PrintImage's clipped region at device resolution into a byte buffer, 500 rows at a
 * time. Each strip is drawn onto white and its pixels appended; progress is reported and a cancel
 * stops the work.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.nio.ByteBuffer;

class ImageTileWriter implements ByteBufferProcessor {

	final PrintImagePicture context;

	final PageCanvas printContext;

	final float scale;

	final Progress progress;

	final Bitmap bitmap;

	final Matrix matrix;

	final Paint paint;

	ImageTileWriter(PrintImagePicture context, PageCanvas printContext,
			float scale, Progress progress, Bitmap bitmap, Matrix matrix,
			Paint paint) {
		this.context = context;
		this.printContext = printContext;
		this.scale = scale;
		this.progress = progress;
		this.bitmap = bitmap;
		this.matrix = matrix;
		this.paint = paint;
	}

	@Override
	public boolean doProc(ByteBuffer buffer) {
		Bitmap bmp = context.picture.getBitmap(context.width, context.height,
				context.config, context.printContext.persistent);
		if (bmp == null) {
			Log.e("PrintUtil.PrintImagePicture", "image.getBitmap() failed.");
			return false;
		}

		float x = scale;

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// When bounds and bitmap differ in orientation, width and height swap so the scales fit
		// after applyOrientation rotates. A 3000x2000 bitmap in 200x300 bounds gives scaleX and
		// scaleY of 0.1.
		if (context.bounds.width() < context.bounds.height() != w < h) {
			int tmp = w;
			w = h;
			h = tmp;
		}

		float translateX = context.bounds.left();
		float translateY = context.bounds.top();
		float scaleX = context.bounds.width() / w;
		float scaleY = context.bounds.height() / h;

		// This local matrix shadows the field; this.matrix below is the page matrix passed in.
		Matrix matrix = new Matrix();
		context.picture.applyOrientation(matrix, bmp, true);

		// Render in strips of 500 rows and append each strip to the buffer.
		for (int top = 0; top < context.height; top += 500) {
			if (progress != null) {
				if (progress.isCancelled()) {
					return false;
				}

				progress.setProgress((float) top / context.height);
			}

			int height = context.height - top;
			// While more than 500 rows remain, the shared 500-row bitmap is reused; otherwise a
			// fitted one is made. A height of 1200 gives 500, 500, then a new 200-row bitmap.
			Bitmap b = height > 500 ? this.bitmap : Bitmap.createBitmap(
					context.width, height, context.config);
			Canvas c = new Canvas(b);

			c.drawARGB(255, 255, 255, 255);
			// Canvas calls pre-concatenate, so the bitmap is first scaled into bounds, moved to
			// their position, mapped by the page matrix and device scale, then shifted so this
			// strip's clip corner sits at 0,0.
			c.translate(-context.clipRect.left, -(context.clipRect.top + top));
			c.scale(x, x);
			c.concat(this.matrix);
			c.translate(translateX, translateY);
			c.scale(scaleX, scaleY);
			c.drawBitmap(bmp, matrix, paint);

			// copyPixelsToBuffer advances the buffer position, so the strips land back to back.
			b.copyPixelsToBuffer(buffer);
		}

		context.picture.releaseBitmap(bmp);

		return true;
	}
}
