/*
 * Rasterizer renders a SuperPicture into horizontal bitmap bands that cover the output size. Each
 * band is filled white, the picture is drawn at a scale and offset, and the band is handed to
 * output(). When a bitmap cannot be allocated, its height is halved and retried. The
 * allocateBuffer, releaseBuffer and bitmapChanged hooks bracket each allocation. Rasterizer2 turns
 * each band into pixel arrays for subclasses, by default one row at a time.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.util.Log;

import java.util.Arrays;

public class PictureUtil extends GraphicsUtil {
	private static final String TAG = "PrintUtil.PictureUtil";
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Picture を Bitmap にラスタライズして出力するクラス。
	 * Bitmapメモリが確保できない場合は高さを分割しながら処理する。
	 */
	public static abstract class Rasterizer {

		protected SuperPicture _picture;
		protected int _outputWidth;
		protected int _outputHeight;
		protected Config _bitmapConfig;
		protected CGRect _srcRect;
		protected CGRect _dstRect;

		public Rasterizer(SuperPicture picture, int outputWidth, int outputHeight, Config bitmapConfig) {
			_picture = picture;
			_outputWidth = outputWidth;
			_outputHeight = outputHeight;
			_bitmapConfig = bitmapConfig;
		}

		public Rasterizer(SuperPicture picture, int outputWidth, int outputHeight, Config bitmapConfig, CGRect srcRect, CGRect dstRect) {
			this(picture, outputWidth, outputHeight, bitmapConfig);
			_srcRect = new CGRect(srcRect);
			_dstRect = new CGRect(dstRect);
		}
		/**
		 * The scale is drawDPI/72. For example, a 612x792 picture at 144 DPI gets scale 2 and a
		 * 1224x1584 destination. A zero output width or height takes those rounded sizes.
		 */
		public Rasterizer(SuperPicture picture, int outputWidth, int outputHeight, Config bitmapConfig, float drawDPI, float drawPosX, float drawPosY) {
			this(picture, outputWidth, outputHeight, bitmapConfig);
			float srcW = picture.getWidth();
			float srcH = picture.getHeight();
			float scale = drawDPI / 72;
			float drawW = srcW * scale;
			float drawH = srcH * scale;
			if (_outputWidth == 0)
				_outputWidth = Math.round(drawW);
			if (_outputHeight == 0)
				_outputHeight = Math.round(drawH);
			_srcRect = CGRect.Make(0, 0, srcW, srcH);
			_dstRect = CGRect.Make(drawPosX, drawPosY, drawW, drawH);
		}
		public int getOutputWidth() {
			return _outputWidth;
		}
		public int getOutputHeight() {
			return _outputHeight;
		}
		public Config getBitmapConfig() {
			return _bitmapConfig;
		}
		public CGRect getSrcRect() {
			return _srcRect;
		}
		public boolean rasterize(Progress progress) {
			boolean isOK = true;

			// Pictureを描画ないし出力。 White で埋められる。
			float xRatio = _dstRect.size.width / _srcRect.size.width;	// src pixel to canvas unit.
			float yRatio = _dstRect.size.height / _srcRect.size.height;
			CGRect drawRect = CGRect.Make(-_srcRect.origin.x * xRatio, -_srcRect.origin.y * yRatio, _picture.getWidth() * xRatio, _picture.getHeight() * yRatio);
			
			// Bitmap は、フレーム単位での処理を想定
			Bitmap bitmap = null;
			// Starting above the output height makes the first band always allocate.
			int division = _outputHeight + 1;	// 最初のループで必ず bitmap を確保させるため outputHeight より大きい値
			try {
				for (int top = 0; top < _outputHeight; top += division) {

					// Progress 通知とAbort要求対応
					if (progress != null) {
						if (progress.isCancelled()) {
							isOK = false;
							break;
						}
						Log.i(TAG, "progress="+(float)top / _outputHeight);
						progress.setProgress((float)top / _outputHeight);
					}
					
					int height = _outputHeight - top;
					// A band is allocated only when the remaining height is smaller than the
					// current band, which happens first and for a short last band. For example, an
					// output height of 1001 with one out-of-memory retry gives 500-row bands at 0
					// and 500. At 1000 only one row remains, so a 1-row bitmap is allocated.
					if (division > height) {	// 最終ブロックフレームになった場合、bitmap を作り直し
						bitmap = releaseBitmap(bitmap);
						bitmap = allocateBitmap(_outputWidth, height, _bitmapConfig);
						if (bitmap == null) {
							isOK = false;
							break;
						}
						// The actual bitmap height is used because allocation may return fewer
						// rows than requested.
						division = bitmap.getHeight();

						bitmapChanged(bitmap);

						Log.i(TAG, "PictureToBitmap.convert: bitmap allocated. "
							+ Util.vecStr(bitmap.getWidth(), bitmap.getHeight()));
					}
					
					// ラスタライズ。
					Canvas c = new Canvas(bitmap);
					// The white fill keeps areas the picture leaves uncovered white and clears the
					// previous band's pixels.
					c.drawARGB(255, 255, 255, 255);
					c.translate(_dstRect.origin.x, _dstRect.origin.y);
					c.translate(drawRect.origin.x, drawRect.origin.y);
					c.scale(xRatio, yRatio);
					_picture.draw(c);

					// Bitmap 出力
					isOK = output(bitmap);
					
					if (!isOK)
						break;
					
					// Moving the picture up by one band brings the next slice into the bitmap.
					drawRect.origin.y -= division;
				}
			} finally {
				// The bitmap and buffers are freed on success, break or exception.
				releaseBitmap(bitmap);
				releaseBuffer();
			}
			// A final 1 is reported only when every band succeeded.
			if (isOK && progress != null)
				progress.setProgress(1f);
			return isOK;
		}
		protected Bitmap allocateBitmap(int width, int height, Config config) {
			Bitmap bmp = null;
			// Before each attempt the garbage collector is requested. allocateBuffer runs inside
			// the try, so an OutOfMemoryError from it also halves the height. Halving stops after
			// a failure at height 1, and any other Throwable gives up at once. The method returns
			// null on failure.
			while (height >= 1) {
				System.gc();
				try {
					bmp = Bitmap.createBitmap(width, height, config);
					
					allocateBuffer(width, height, config);
					
					break;
				} catch (OutOfMemoryError e) {
					if (height == 1) {
						Log.e(TAG, "allocateBuffer("  + width + "," + height + ") failed. " + e);
						break;
					}
					Log.w(TAG, "allocateBuffer("  + width + "," + height + ") failed. retry. " + e);
	
					// 高さを半分にして再確保
					bmp = null;
					// Partly allocated buffers are dropped before retrying at half the height.
					releaseBuffer();
					height = height / 2;
				} catch (Throwable e) {
					Log.e(TAG, "allocateBuffer("  + width + "," + height + ") failed. " + e);
					break;
				}
			}
			if (bmp == null)
				Log.e(TAG, "allocateBuffer failed.");
			return bmp;
		}
		/**
		 * This always returns null, so callers can free and clear their variable in one
		 * assignment.
		 */
		protected Bitmap releaseBitmap(Bitmap bitmap){
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * This hook is a no-op by default. It is called right after each bitmap allocation, with
		 * the same size.
		 */
		protected void allocateBuffer(int width, int height, Config config) {
		}

		protected void releaseBuffer() {
		}
		protected void bitmapChanged(Bitmap bitmap) {
		}

		/**
		 * Returning false stops rasterizing, and rasterize then returns false.
		 */
		protected abstract boolean output(Bitmap bitmap);
	}
	
	public static abstract class Rasterizer2 extends Rasterizer {
		public boolean toGray;
		/**
		 * srcPixels holds ARGB ints for one row, or for the whole band when lineByLine is false.
		 * dstPixels and dstCopy hold one output row of 1 byte per pixel for gray or 3 bytes
		 * otherwise.
		 */
		private int[] srcPixels;
		private byte[] dstPixels;
		private byte[] dstCopy;
		
		protected boolean lineByLine = true;

		public Rasterizer2(SuperPicture picture, int outputWidth, int outputHeight, Config bitmapConfig, float drawDPI, float drawPosX, float drawPosY, Boolean toGray) {
			super(picture, outputWidth, outputHeight, bitmapConfig, drawDPI, drawPosX, drawPosY);
			this.toGray = toGray;
		}
		/**
		 * This constructor leaves toGray false.
		 */
		public Rasterizer2(SuperPicture picture, int outputWidth, int outputHeight, Config bitmapConfig, CGRect srcRect, CGRect canvasRect) {
			super(picture, outputWidth, outputHeight, bitmapConfig, srcRect, canvasRect);
		}
		
		@Override
		protected void allocateBuffer(int width, int height, Config config) {
			super.allocateBuffer(width, height, config);
			// lineByLine is read here, so changing it after a buffer is allocated would leave
			// srcPixels the wrong size.
			int lastHeight = lineByLine ? 1 : height;
			srcPixels = new int[width * lastHeight];
			dstPixels = new byte[width * (toGray ? 1 : 3)];
			dstCopy = new byte[width * (toGray ? 1 : 3)];
		}
		@Override
		protected void releaseBuffer() {
			srcPixels = null;
			dstPixels = null;
			dstCopy = null;
			super.releaseBuffer();
		}

		@Override
		protected boolean output(Bitmap bitmap) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Config srcConfig = bitmap.getConfig();
			
			/////
			// Bitmap のピクセルを出力
			Arrays.fill(dstPixels, (byte)0);
			if (lineByLine) {
				for (int y = 0; y < h; y++) {
					// dstCopy takes a snapshot of dstPixels as the previous row's call left it,
					// and is passed as lastRaster.
					System.arraycopy(dstPixels, 0, dstCopy, 0, dstPixels.length);
					bitmap.getPixels(srcPixels, 0, w, 0, y, w, 1);
					if (!output(dstCopy, dstPixels, srcPixels, w, 1, toGray, srcConfig))
						return false;
				}
			}
			else {
				// In whole-band mode the raw ARGB band goes to the other overload, and the byte
				// buffers are unused.
				bitmap.getPixels(srcPixels, 0, w, 0, 0, w, h);
				return output(srcPixels, w, h);
			}
			return true;
		}

		protected abstract boolean output(byte[] lastRaster, byte[] dstPixels, int[] srcPixels, int width, int height, boolean toGray, Config srcConfig);
		protected abstract boolean output(int[] srcPixels, int width, int height);
	}
}
