/*
 * Carries out PrintLayout drawing on an Android Canvas, which must first be set through setCanvas.
 * drawPicture maps a source region of a Picture onto a destination box: in color mode it draws
 * directly, otherwise it rasterizes to a bitmap shown through a zero-saturation filter. layout
 * hands images to PrintImage.drawImage through a wrapper that reads this canvas, and fitInto
 * converts a size through the current matrix.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Log;

public class CanvasContext extends PrintLayout {
	Canvas canvas;

	public CanvasContext(ColorMode colorMode, float scale, boolean isLandscape) {
		super(colorMode, scale, isLandscape);
	}

	@Override
	public void setScale(float px) {
		canvas.rotate(px);
	}

	@Override
	public void setPageSize(float width, float height) {
		canvas.translate(width, height);
	}

	@Override
	public void prepare() {
		canvas.restore();
	}

	@Override
	public void setMargins(PaperBox margins) {
		canvas.clipRect(margins.toRectF());
	}

	@Override
	public void drawPicture(Picture source, PaperBox src_box, PaperBox dest_box,
			Progress callback) {
		Canvas c = canvas;
		c.save();
		c.clipRect(dest_box.toRectF());
		// These scales map source units to destination units, so a 200x100 source box drawn into a
		// 400x300 destination gives 2 and 3.
		float xscale = dest_box.size.width / src_box.size.width;
		float yscale = dest_box.size.height / src_box.size.height;
		c.translate(dest_box.position.x, dest_box.position.y);
		c.scale(xscale, yscale);
		if (getColorMode() == ColorMode.Color) {
			// Shifting by the negative source position after scaling puts the source box's corner
			// at the destination's corner.
			c.translate(-src_box.position.x, -src_box.position.y);
			source.draw(c);
		} else {
			// Render into a bitmap and draw it desaturated for monochrome output.
			RectF r = new RectF(0, 0, src_box.size.width, src_box.size.height);
			// r becomes the source box's size in device pixels, so the bitmap's size matches the
			// output resolution.
			c.getMatrix().mapRect(r);
			Bitmap image = null;
			int w = Math.round(r.width());
			int h = Math.round(r.height());
			try {
				// A zero-size r makes createBitmap throw, which lands in the catch below.
				image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (Throwable e) {
				Log.e("PrintUtil.CanvasContext",
						"Bitmap.createBitmap() failed. " + e);
				// If the bitmap allocation fails, the picture is skipped after restoring the
				// save made above.
				c.restore();
				return;
			}
			Canvas pc = new Canvas(image);
			pc.scale(r.width() / src_box.size.width, r.height()
					/ src_box.size.height);
			pc.translate(-src_box.position.x, -src_box.position.y);
			source.draw(pc);
			// The identity matrix lets the device-pixel bitmap draw 1:1 at r's corner; the final
			// restore brings back the saved matrix.
			canvas.setMatrix(new Matrix());
			canvas.translate(r.left, r.top);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			canvas.drawBitmap(image, 0, 0, paint);
		}
		c.restore();
	}

	@Override
	public void finish() {
		canvas.save();
	}

	public void rotate(float degrees) {
		canvas.rotate(degrees);
	}

	public void translate(float dx, float dy) {
		canvas.translate(dx, dy);
	}

	// Drops the page canvas once its page has been taken.
	public void release() {
		canvas = null;
	}

	@Override
	public void layout(PrintImage source, PaperBox area, Progress callback) {
		boolean result = source.drawImage(new CanvasContextWrapper(this), area,
				isRotated(), false, callback);
		if (!result) {
			onReset();
		}
	}

	@Override
	public boolean fitInto(SizeFloat result, SizeFloat part) {
		if (canvas == null) {
			return false;
		}

		float[] pts = { part.width, part.height };
		// mapVectors ignores translation, so only scale and rotation shape the result, which can
		// come out negative under a flip or rotation.
		canvas.getMatrix().mapVectors(pts);
		result.width = pts[0];
		result.height = pts[1];
		return true;
	}

	protected Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}
}
