/*
 * Pre-renders the visible part of a PrintImage at device resolution into a temporary memory-mapped
 * file during construction, using ImageTileWriter. draw replays it through CanvasBufferDrawer one
 * row at a time, gated by the rendered flag. On an empty clip or a failure, the page context's
 * ready flag is set instead. release, or finalization as a fallback, deletes the temporary file.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;

class PrintImagePicture extends CanvasOperation {
	final PageCanvas printContext;

	PrintImage picture;

	Bitmap.Config config = Bitmap.Config.ARGB_8888;

	RectF clipRect;

	PaperBox bounds;

	private boolean rendered;

	private File tempFile;

	int width;

	int height;

	public PrintImagePicture(PageCanvas printContext, PrintImage source,
			PaperBox dest, RectF clip, Progress progress) {
		this.printContext = printContext;
		this.picture = source;
		this.bounds = new PaperBox(dest);

		Matrix matrix = printContext.canvas.getMatrix();

		// Converts canvas units to device pixels; a context scale of 300 gives about 4.17.
		float scale = printContext.scale / 72;

		RectF rect = new RectF();
		matrix.mapRect(rect, this.bounds.toRectF());

		clipRect = new RectF(rect);
		// intersect shrinks clipRect to the overlap and returns false when there is none, in which
		// case nothing is rendered.
		if (!clipRect.intersect(clip)) {
			printContext.ready = true;
			return;
		}

		// Rounding outward to whole pixels covers every partly visible pixel: left 10.3 and right
		// 50.2 at 4.17 become 42 and 210.
		clipRect.left = (float) Math.floor(clipRect.left * scale);
		clipRect.top = (float) Math.floor(clipRect.top * scale);
		clipRect.right = (float) Math.ceil(clipRect.right * scale);
		clipRect.bottom = (float) Math.ceil(clipRect.bottom * scale);

		width = Math.round(clipRect.width());
		height = Math.round(clipRect.height());

		String errMessage;
		tempFile = PrintingHelper.createTempFileSafe("PrintImagePicture", null,
				printContext.cacheDir);
		if (tempFile == null) {
			errMessage = "Util.createTempFile() failed.";
		} else {
			// The 500-row strip bitmap matches ImageTileWriter's strip height.
			Bitmap b = Bitmap.createBitmap(width, 500, config);
			if (b != null) {
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

				if (progress != null && progress.isCancelled()) {
					return;
				}

				ImageTileWriter writer = new ImageTileWriter(this,
						printContext, scale, progress, b, matrix, paint);
				// Four bytes per ARGB_8888 pixel, so a 168x100 region needs 67200 bytes.
				int dataSize = width * 4 * height;
				boolean ret = PrintingHelper.doWithMappedFile(tempFile,
						dataSize, writer);

				b.recycle();

				if (!ret) {
					printContext.ready = true;
					return;
				}

				rendered = true;
				return;
			} else {
				errMessage = "Bitmap.createBitmap() failed.";
			}
		}

		Log.e("PrintUtil.PrintImagePicture", errMessage);
		printContext.ready = true;
	}

	@Override
	public void release() {
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!rendered) {
			return;
		}

		canvas.save();
		// The stored page matrix replaces the canvas's own; the restore below brings the original
		// back.
		canvas.setMatrix(printContext.matrix);

		Bitmap tempBitmap = Bitmap.createBitmap(width, 1, config);
		if (tempBitmap == null) {
			Log.e("PrintUtil.PrintImagePicture",
					"Bitmap.createBitmap() failed.");
			return;
		}

		int dataSize = width * 4 * height;
		boolean ret = PrintingHelper.doWithMappedFile(tempFile, dataSize,
				new CanvasBufferDrawer(this, canvas, tempBitmap));
		if (!ret) {
			printContext.ready = true;
		}

		tempBitmap.recycle();
		canvas.restore();
	}

	public boolean isRendered() {
		return rendered;
	}

	@Override
	protected void finalize() throws Throwable {
		if (tempFile != null) {
			tempFile.delete();
		}
		super.finalize();
	}
}
