/*
 * Translates graphics-context drawing calls into PCL XL commands for one page. The constructor
 * builds a PCL6Writer on the print context's page data stream, and each path, clip and transform
 * call becomes operator bytes written in call order. Images and pictures are instead turned into
 * bitmaps and handed to the print context's output method. Each path and transform method first
 * checks the context's abort flag, so nothing more is written once the job has been aborted.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.util.Log;

public class PCL6GraphicsContext extends GraphicsContext implements PCL6 {

	private static final String TAG = "PrintUtil.PCL6GraphicsContext";
	
	private PCL6Context printContext_;
	private PCL6Writer writer_;

	public PCL6GraphicsContext(eColorSpaceType colorSpaceType, float outputDPI, PCL6Context printContext) {
		super(colorSpaceType, outputDPI, false);
		printContext_ = printContext;
		writer_ = new PCL6Writer(printContext_.getPageDataStream(), printContext_.getUnitsPerMeasure());
	}

	@Override public void saveGState() {
		if (!isFailed()) {
			writer_.putPushGS();
		}
	}

	@Override public void restoreGState() {
		if (!isFailed()) {
			writer_.putPopGS();
		}
	}

	@Override public void clipToRect(CGRect rect) {
		if (!isFailed()) {
			// Converts origin plus size into the corner pair the writer expects: origin (10,20)
			// with size 100x50 gives corners (10,20) and (110,70).
			writer_.putSetClipRectancle(rect.origin.x, rect.origin.y, rect.origin.x+rect.size.width, rect.origin.y+rect.size.height);
		}
	}

	@Override public void translateCTM(float inX, float inY) {
		if (!isFailed()) {
			writer_.putSetPageOrigin(inX, inY);
		}
	}
	@Override public void rotateCTM(float inDegree) {
		if (!isFailed()) {
			// The angle is truncated toward zero and its sign flipped, so 90.7 degrees is written
			// as -90.
			writer_.putSetPageRotation(-(int)inDegree);
		}
	}
	@Override public void scaleCTM(float inX, float inY) {
		if (!isFailed()) {
			writer_.putSetPageScale(inX, inY);
		}
	}
	/**
	 * No transform is applied here: the destination size simply receives the source size and the
	 * call always reports success.
	 */
	@Override public boolean applyAffineTransform(CGSize dstSize, CGSize srcSize) {
		dstSize.width = srcSize.width;
		dstSize.height = srcSize.height;
		return true;
	}

	@Override public void moveToPoint(float inX, float inY) {
		if (!isFailed()) {
			// Every move emits NewPath before setting the cursor, so each move starts a new path.
			writer_.putNewPath();
			writer_.putSetCursor(inX, inY);
		}
	}
	@Override public void addLineToPoint(float inX, float inY) {
		if (!isFailed()) {
			writer_.putLinePath(inX, inY);
		}
	}

	@Override public void strokePath(float inLineWidth) {
		if (!isFailed()) {
			// Pen width is set right before painting, so each stroke carries its own width.
			writer_.putSetPenWidth(inLineWidth);
			writer_.putPaintPath();
		}
	}

	/**
	 * Failure state lives in the shared print context rather than in this object, so an abort
	 * recorded on the context stops drawing here too.
	 */
	@Override protected boolean isFailed() {
		return printContext_.isAborted();
	}
	@Override protected void setFail() {
		printContext_.setFail();
	}

	@Override public void drawImage(PrintImage image, CGRect dstRect, Progress progress) {
		PrintImageDrawer drawer = new PrintImageDrawer() {
			@Override public void drawBitmap(Bitmap bitmap, CGRect dstRect, Progress progress) {
				boolean isGray = (getRederingColorSpaceType() == eColorSpaceType.Gray);
				printContext_.output(bitmap, dstRect, isGray, progress);
			}
		};
		// Unlike the path methods, drawImage does not check the abort flag first; a false return
		// from the image's draw marks the whole context failed.
		if (!image.draw(drawer, dstRect, useThumbnail(), true, progress)) {
			setFail();
		}
	}


	@Override public void drawPicture(Picture picture, CGRect srcRect, CGRect dstRectIn, Progress progress) {
		float ratioSrcToDstX = dstRectIn.size.width / srcRect.size.width;
		float ratioSrcToDstY = dstRectIn.size.height / srcRect.size.height;
		// ratioSrcToBitmap is bitmap pixels per source unit; a CTM scale below 1 shrinks the
		// bitmap, while scales of 1 or more leave it unchanged.
		float ratioSrcToBitmap = getOutputDPI() / getUserSpaceDPI();

		float ctmScale = getScale();
		if (ctmScale < 1.0) {
			ratioSrcToBitmap *= ctmScale;
		}

		// Example: source 100x200, destination 50x100, output 300 dpi, user space 75 dpi, CTM
		// scale 0.5 gives ratioSrcToBitmap 2, a 200x400 pixel bitmap, and 0.25 destination units
		// per pixel row.
		final float ratioBitmapToDstX = ratioSrcToDstX/ratioSrcToBitmap;
		final float ratioBitmapToDstY = ratioSrcToDstY/ratioSrcToBitmap;
		final CGRect dstRect = CGRect.Make(0,0,srcRect.size.width*ratioSrcToBitmap, srcRect.size.height*ratioSrcToBitmap);
		// A copy, so advancing it band by band leaves the caller's dstRectIn untouched.
		final CGRect outputRect = new CGRect(dstRectIn);
		
		final boolean toGray = (getRederingColorSpaceType() == eColorSpaceType.Gray);
		
		// Gray and colour output both rasterize to ARGB_8888; gray conversion happens at output.
		final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		
		PictureUtil.Rasterizer rasterizer = new PictureUtil.Rasterizer(
				new SuperPicturePicture(picture),
				Math.round(dstRect.size.width), Math.round(dstRect.size.height),
				bitmapConfig, srcRect, dstRect) {
			
			@Override protected void allocateBuffer(int width, int height, Bitmap.Config config) {
				super.allocateBuffer(width, height, config);
			}
			@Override protected void releaseBuffer() {
				super.releaseBuffer();
			}
			@Override protected void bitmapChanged(Bitmap bitmap) {
				Log.v(TAG, "bitmap.getHeight()=" + bitmap.getHeight());
				// Recomputes the band's height on the page whenever the rasterizer switches
				// bitmaps, and output relies on it to advance. With the example ratios, a 100-row
				// bitmap covers 25 units.
				outputRect.size.height = bitmap.getHeight() * ratioBitmapToDstY;
			}
			@Override protected boolean output(Bitmap bitmap) {
				printContext_.output(bitmap, outputRect, toGray, null);
				// Moving origin.y down by the band height stacks successive bitmaps top to bottom.
				// Returning false after an abort tells the rasterizer to stop.
				outputRect.origin.y += outputRect.size.height;
				return !isFailed();
			}
		};
		// The wrapper lets a null progress mean never cancelled and no progress reports.
		if (!rasterizer.rasterize(new Progress() {
			@Override public boolean isCancelled() {
				return (progress == null) ? false : progress.isCancelled();
			}
			@Override public void setProgress(float progressVal) {
				if (progress != null) {
					progress.setProgress(progressVal);
				}
			}
		})) {
			setFail();
		}
	}

}
