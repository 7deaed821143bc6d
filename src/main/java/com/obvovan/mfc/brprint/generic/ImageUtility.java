/*
 * Decodes image files, content URIs and resources into bitmaps that fit a target box without
 * changing their aspect ratio, and can rotate them or turn them gray. It also lays out 1, 2 or 4
 * images on one page for n-in-1 printing. All decoding goes through getStrechBitmap, which reads
 * the header first, subsamples while decoding and then scales the result exactly.
 * getStretchAndRotateBitmap builds on it by swapping the target box for quarter turns before it
 * rotates. For n-in-1, getNin1Rect and getNin1Rotate give each cell's rectangle and angle;
 * getNin1Bitmap passes each scaled piece through a temporary PNG, while getNin1Bitmap2 draws
 * straight onto the page. Memory errors become OutOfMemoryException, and most other failures
 * return null.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.print.PrintSettingItems;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * Every method is static, and the only shared state is the three static fields used for logging
 * and the out-of-memory wait.
 */
public class ImageUtility implements BrEnvironment, PrintSettingItems {
	private static String TAG = "brPrintAndScan";
	private static String LOGPREFIX = "ImageUtility: ";
	/** メモリ不足発生時の待ち時間 */
	public static final int mn_SLEEP_TIME_UNDER_OOM = 10 * 200;

	@SneakyThrows
	private static Bitmap createBitmap(int width, int height) {
		Bitmap mergedBmp = null;
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		try {
			mergedBmp = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			Logger.d(TAG, String.format("out of memory getNin1Bitmap %d x %d ARGB_8888", width, height));
		}
		if (mergedBmp == null) {
			// メモリ不足時は少し待ってから再試行する
			try {
				Thread.sleep(mn_SLEEP_TIME_UNDER_OOM);
			} catch (InterruptedException ei) {
				// An interrupt only shortens the wait; the retry below still runs.
				ei.printStackTrace();
			}
			try {
				mergedBmp = Bitmap.createBitmap(width, height, config);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException();
			}
		}
		return mergedBmp;
	}

	/** 
	 * nin1印刷用に各面の画像片を作成する
	 * @param files 配置する画像ファイル*/
	public static BitmapPiece[] createNin1Piece(final File[] files, int copies, int top, Point outSize) {
		// When the loop ends, count is min(copies, files.length) and sets the size of all three
		// arrays. pcs counts only the files that exist, so if none of them exist the method
		// returns null rather than a page of empty cells.
		int count = 0;
		int pcs = 0;
		BitmapPiece[] pieces = null;
		try {

			//nin1のcount分のうち存在するbitmapの数を数える
			for (; count < copies && count < files.length; count++) {
				if (files[count] != null && files[count].exists()) {
					pcs++;
				}
			}
			if (pcs == 0) {
				return null;
			}
			//nin1のcount分だけbitmapPieceの領域を採る
			File[] fls = new File[count];
			RectF[] rcts = new RectF[count];
			pieces = new BitmapPiece[count];
			// Each existing file is scaled and rotated to its cell and saved as a temporary PNG in
			// the external work folder. A missing or null slot gets a rectangle computed with
			// outSize as the image size, so the empty cell keeps the page's shape, and its piece
			// has no file.
			for (int i = 0; i < copies && i < files.length; i++) {
				if (files[i] != null && files[i].exists()) {
					Point in = getBitmapSize(files[i]);

					// The angle depends only on copies, top, the page shape and the image's shape,
					// not on the slot index.
					int r = getNin1Rotate(copies, top, outSize, in);
					//挿入先のrectとイメージの回転量からイメージ自身のrectを計算
					rcts[i] = getNin1Rect(copies, i, top, outSize, in);
					Bitmap bmp = getStretchAndRotateBitmap(files[i], (int) rcts[i].width(), (int) rcts[i].height(), r);
					fls[i] = File.createTempFile("Nin1", "pnq", BrFolder.mExternalWorkFolder);

					// 縮小・回転した画像を一時ファイルに保存する
					FileOutputStream fos = new FileOutputStream(fls[i]);
					// PNG is lossless and ignores the quality value, so the piece keeps the exact
					// scaled pixels.
					bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
					fos.close();
					// Recycling after each save keeps no more than one decoded piece in memory at
					// a time.
					bmp.recycle();

					pieces[i] = new BitmapPiece(fls[i], rcts[i]);
				} else {
					rcts[i] = getNin1Rect(copies, i, top, outSize, outSize);
					pieces[i] = new BitmapPiece(null, rcts[i]);
				}
			}
		} catch (IOException e) {
			Logger.w(TAG, LOGPREFIX + "IOException createNin1Piece");
			pieces = null;
		} catch (NullPointerException e) {
			Logger.w(TAG, LOGPREFIX + "NullPointerException createNin1Piece");
			pieces = null;
		}
		return pieces;
	}

	/**
	 * Only the header is read, because inJustDecodeBounds is set. A missing file
	 * (FileNotFoundException is an IOException), an unreadable file or a non-positive size returns
	 * null instead of a Point.
	 */
	public static Point getBitmapSize(File bmpfile) {
		Point value = new Point();
		InputStream is;
		try {
			BitmapFactory.Options bmpOption = new BitmapFactory.Options();
			is = new FileInputStream(bmpfile);
			bmpOption.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, bmpOption);
			is.close();
			if ((bmpOption.outWidth > 0) && (bmpOption.outHeight > 0)) {
				value.set(bmpOption.outWidth, bmpOption.outHeight);
			} else {
				Logger.w(TAG, "getBitmapSize : illegal  Options");
				return null;
			}
		} catch (IOException e) {
			Logger.d(TAG, String.format("IOException getStrechBitmap( %s )",
					bmpfile.toString()));
			return null;
		}
		return value;
	}

	/**
	 * Works on a copy and clamps each edge into 0..outSize-1. If an edge pair is inverted, it
	 * collapses the width or height to zero. Example: (-5,10,1300,50) on a 1240x1754 page becomes
	 * (0,10,1239,50).
	 */
	public static RectF getFixedRect(RectF rct, Point outSize) {
		RectF r = new RectF(rct);
		if (r.left < 0) {
			r.left = 0;
		}
		if (r.right >= outSize.x) {
			r.right = (float) (outSize.x - 1);
		}
		if (r.top < 0) {
			r.top = 0;
		}

		if (r.bottom >= outSize.y) {
			r.bottom = (float) (outSize.y - 1);
		}
		if (r.left > r.right) {
			r.right = r.left;
		}
		if (r.top > r.bottom) {
			r.bottom = r.top;
		}
		return r;
	}

	/**
	 * カラー画像を白黒画像に変換します。
	 * @param in 変換元Bitmapデータ (変換後は解放されます)
	 * @return 変換後Bitmapデータ
	 */
	public static Bitmap getGrayBitmap(Bitmap in) throws OutOfMemoryException {

		// The output is a new bitmap of the same size as the input. The input is recycled
		// afterwards, so callers must stop using it.
		Bitmap bmpGrayscale = null;

		try {
			bmpGrayscale = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException();
		}
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		float a = 0.3f;
		float b = 0.59f;
		float cc = 0.11f;
		// Each of R, G and B becomes 0.3R+0.59G+0.11B, and alpha passes through unchanged. Pure
		// red (255,0,0) becomes gray of about 76 in every channel.
		float[] mat = {
				a, b, cc, 0, 0,
				a, b, cc, 0, 0,
				a, b, cc, 0, 0,
				0, 0, 0, 1, 0,
		};
		colorMatrix.set(mat);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		c.drawBitmap(in, 0, 0, paint);
		if (in != bmpGrayscale) {
			in.recycle();
		}

		return bmpGrayscale;
	}

	/** nin1レイアウトした画像を作成する*/
	public static Bitmap getNin1Bitmap(final File[] files, int copies, int top, Point outSize) {
		BitmapPiece[] pieces = null;
		try {
			// Builds the pieces first, so apart from the page only one source image is decoded at
			// a time; the pieces stay as temporary files until they are drawn.
			pieces = createNin1Piece(files, copies, top, outSize);
			if (pieces == null) {
				return null;
			}

			Bitmap bmp = createBitmap(outSize.x, outSize.y);

			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);

			// Each stored piece already has its cell's size, so it is drawn unscaled at its
			// rectangle's top-left corner and its temporary file is deleted at once.
			for (int i = 0; i < pieces.length; i++) {
				if (pieces[i].exists()) {
					Bitmap bmpPiece = BitmapFactory.decodeFile(pieces[i].getPath());
					Paint p = new Paint();
					p.setFilterBitmap(true);
					canvas.drawBitmap(bmpPiece, (float) pieces[i].left(),
							(float) pieces[i].top(), p);
					pieces[i].delete();
					bmpPiece.recycle();
				} else { //ない場合は囲み線を引く
					// An empty slot is drawn as a black box with both diagonals, using six lines.
					Paint p = new Paint();
					p.setColor(Color.BLACK);
					canvas.drawLine((float) pieces[i].left(), (float) pieces[i].top(),
							(float) pieces[i].right(), (float) pieces[i].top(), p);
					canvas.drawLine((float) pieces[i].left(), (float) pieces[i].top(),
							(float) pieces[i].left(), (float) pieces[i].bottom(), p);
					canvas.drawLine((float) pieces[i].left(), (float) pieces[i].top(),
							(float) pieces[i].right(), (float) pieces[i].bottom(), p);

					canvas.drawLine((float) pieces[i].right(), (float) pieces[i].top(),
							(float) pieces[i].right(), (float) pieces[i].bottom(), p);
					canvas.drawLine((float) pieces[i].right(), (float) pieces[i].top(),
							(float) pieces[i].left(), (float) pieces[i].bottom(), p);
					canvas.drawLine((float) pieces[i].left(), (float) pieces[i].bottom(),
							(float) pieces[i].right(), (float) pieces[i].bottom(), p);
					pieces[i].delete();
				}
			}

			return bmp;

		} catch (OutOfMemoryError e) { // BitmapFactory.decodeFile
			Logger.w(TAG, LOGPREFIX + String.format("OutOfMemoryError getNin1Bitmap(file=[%s] outWidth=%d outHeight=%d)",
					files.toString(), outSize.x, outSize.y));
		} catch (NullPointerException e) {
			Logger.w(TAG, LOGPREFIX + String.format("NullPointerException getNin1Bitmap(file=[%s] outWidth=%d outHeight=%d)",
					files.toString(), outSize.x, outSize.y));
		}
		// After a failure, delete is called on every piece so that temporary files written earlier
		// do not remain in the work folder.
		if (pieces != null) {
			for (BitmapPiece piece : pieces) {
				piece.delete();
			}
		}

		return null;
	}

	/** getNin1Bitmapと同じレイアウトを一時ファイルを介さずCanvasに直接描画する
	 * colorが1の場合はグレースケールで描画する*/
	public static Bitmap getNin1Bitmap2(final File[] files, int copies, int top, Point outSize, int color) {
		Bitmap bmp;
		try {
			// Unlike getNin1Bitmap, a single missing file makes the whole page null instead of
			// leaving an empty box. A null entry throws a NullPointerException, which is caught
			// below.
			for (int i = 0; (i < copies) && (i < files.length); i++) {
				if (!files[i].exists()) {
					return null;
				}
			}
			bmp = createBitmap(outSize.x, outSize.y);
			Canvas canvas = new Canvas(bmp);
			try {
				canvas = new Canvas(bmp);
			} catch (OutOfMemoryError e) {

				throw new OutOfMemoryException();
			}
			canvas.drawColor(Color.WHITE);
			for (int i = 0; (i < copies) && (i < files.length); i++) {
				Paint p = new Paint();
				p.setFilterBitmap(true);
				Point in = getBitmapSize(files[i]);
				int r = getNin1Rotate(copies, top, outSize, in);
				RectF dstRect = new RectF();
				RectF rct = new RectF();
				// rr is the aspect-fitted cell on the page, and rct is the same size placed at the
				// origin. With ScaleToFit.CENTER the matrix is therefore a pure translation: for
				// rr=(100,200,600,900), rct=(0,0,500,700) and the piece moves by (100,200).
				RectF rr = getNin1Rect(copies, i, top, outSize, in);
				rct.set(0, 0, rr.width(), rr.height());

				Bitmap bmpPiece = getStretchAndRotateBitmap(files[i], (int) rr.width(), (int) rr.height(), r);

				Matrix m = new Matrix();

				// モノクロ指定時はグレースケールで描画する
				if (color == 1) {
					// Uses the same luminance weights as getGrayBitmap, but as a paint filter
					// during drawing, so no extra gray bitmap is allocated.
					ColorMatrix colorMatrix = new ColorMatrix();
					float a = 0.3f;
					float b = 0.59f;
					float cc = 0.11f;
					float[] mat = {
							a, b, cc, 0, 0,
							a, b, cc, 0, 0,
							a, b, cc, 0, 0,
							0, 0, 0, 1, 0,
					};
					colorMatrix.set(mat);
					ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
					p.setColorFilter(filter);
				}
				m.setRectToRect(rct, rr, Matrix.ScaleToFit.CENTER);
				canvas.drawBitmap(bmpPiece, m, p);
				bmpPiece.recycle();
			}

		} catch (OutOfMemoryError e) { // BitmapFactory.decodeFile
			Logger.d(TAG, "Out of memory : " + e.getMessage());
			return null;
		} catch (NullPointerException e) {
			Logger.d(TAG, "Null point: " + e.getMessage());
			return null;
		} catch (Exception e) {
			Logger.d(TAG, LOGPREFIX + String.format("Exception getStrechBitmap(file=[%s] outWidth=%d outHeight=%d)",
					files.toString(), outSize.x, outSize.y));
			return null;
		}
		return bmp;
	}

	/*
		nin1印刷時のidx番目の面の描画領域を求める
		画像の縦横比を保ったまま区画の中央に配置する
	*/
	public static RectF getNin1Rect(int copies, int idx, int top, Point outSize, Point imageSize) {
		RectF rValue = new RectF();
		Point sz = new Point();
		int x;
		int y;
		// The margin is 3% of the shorter page side. The gap between cells is twice the margin,
		// and the outer cells touch the page edges.
		int margin = ((outSize.x < outSize.y ? outSize.x : outSize.y) * 3) / 100;
		int rows;
		int cols;
		// Two images are stacked on a portrait page and placed side by side on a landscape one.
		// Four form a 2x2 grid, and any other count uses one full-page cell.
		if (copies == 2) {
			if (outSize.x < outSize.y) {
				rows = 2;
				cols = 1;
			} else {
				rows = 1;
				cols = 2;
			}
		} else {
			if (copies == 4) {
				rows = 2;
				cols = 2;
			} else {
				rows = 1;
				cols = 1;
			}
		}
		// Example on a 1240x1754 page with copies 4: margin = 37, cells are (1240-74)/2 = 583 by
		// (1754-74)/2 = 840, and idx 3 starts at (657, 914).
		sz.x = (outSize.x - (((cols - 1) * margin) << 1)) / cols;
		sz.y = (outSize.y - (((rows - 1) * margin) << 1)) / rows;

		// With top 1 and 2x2, slots run down columns starting from the right: idx 0 is top-right,
		// 1 bottom-right, 2 top-left and 3 bottom-left. Otherwise they go row by row from the
		// top-left.
		if ((top == 1) && (copies >= 4)) {
			x = rows - 1 - (idx / rows);
			y = idx % rows;
		} else {
			x = idx % cols;
			y = idx / cols;
		}
		rValue.left = x * (sz.x + (margin << 1));
		rValue.right = rValue.left + sz.x;
		rValue.top = y * (sz.y + (margin << 1));
		rValue.bottom = rValue.top + sz.y;
		Point imsz = imageSize;

		//区画の縦横に画像の縦横を合わせる
		if (rValue.width() > rValue.height()) {
			if (imsz.x < imsz.y) {
				imsz = new Point(imageSize.y, imageSize.x);
			}
		} else {
			if (imsz.x >= imsz.y) {
				imsz = new Point(imageSize.y, imageSize.x);
			}
		}
		// Compares the cross-multiplied ratios. Example: a 583x840 cell and a 3000x4000 image give
		// 2,332,000 against 2,520,000, so the else branch trims (840-777)>>1 = 31 pixels from the
		// top and from the bottom.
		if (sz.x * imsz.y > sz.y * imsz.x) {
			// 横方向の余白を左右に半分ずつ振り分ける
			int size = (sz.x - ((sz.y * imsz.x) / imsz.y)) >> 1;
			rValue.left += size;
			rValue.right -= size;
		} else {
			// 縦方向の余白を上下に半分ずつ振り分ける
			int size = (sz.y - ((sz.x * imsz.y) / imsz.x)) >> 1;
			rValue.top += size;
			rValue.bottom -= size;
		}
		// Clamping keeps the right and bottom edges of the last cells inside the page (1240
		// becomes 1239).
		return getFixedRect(rValue, outSize);
	}

	public static int getNin1Rotate(int copies, int top, Point outSize, Point imageSize) {
		int rValue = 0;
		// A square page or image counts as portrait here, because both tests use a strict
		// greater-than.
		boolean orientationOut = outSize.x > outSize.y;
		boolean orientationImage = imageSize.x > imageSize.y;

		// Two images with top 0 give 90 for a portrait image and 180 for a landscape one. With any
		// other top they give 270 or 0. For other counts, only a landscape image gets 90.
		if (copies == 2) {
			if (top == 0) {
				if (orientationImage != true) {
					rValue = 90;
				} else {
					rValue = 180;
				}
			} else {
				if (orientationImage != true) {
					rValue = 270;
				}
			}
		} else {
			if (orientationImage == true) {
				rValue = 90;
			}
		}
		//回転量は常にImage本来の向きを基準に指定されるため出力がlandscape時-90する
		if (orientationOut == true) {
			// Java's % keeps the sign, so 0 becomes -90 here. Results therefore range over -90, 0,
			// 90 and 180, and getStretchAndRotateBitmap handles the negative value with Math.abs.
			rValue = rValue - 90;
			rValue = rValue % (360);
		}
		return rValue;
	}

	/** 画像ファイルの向きを取得する。
	 * @param file 画像ファイル
	 * @return 縦向き:0 横向き:1 取得失敗:-1
	 */
	public static int getOrientation(File file) {
		// A missing or empty file skips decoding and returns -1. A square image counts as portrait
		// (0), because the test is height >= width.
		boolean exist = file.exists();
		long length = file.length();
		int ret = -1;
		try {
			if ((exist) && (length > 0)) {
				final BitmapFactory.Options option = new BitmapFactory.Options();
				InputStream is = new FileInputStream(file);
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, option);
				is.close();
				if ((option.outHeight > 0) && (option.outWidth > 0)) {
					ret = (option.outHeight >= option.outWidth) ? 0 : 1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/** 出力の向きに合わせて画像を縮小(回転)したプレビュー画像を返す
	 * @param file 縮小元ファイル
	 * @param orientation 出力の向き
	 * @param outSize 縮小後のサイズ
	 * @param color 1の場合はグレースケールに変換する
	 * */
	public static Bitmap getPreviewImage(final File file, int orientation,
			Point outSize, int color) throws OutOfMemoryException {

		try {
			// orientation must use the same 0/1 encoding that getOrientation returns. Any mismatch
			// rotates by +90, never by 270.
			int f_orient = getOrientation(file);
			if (f_orient == -1) return null;
			int r;
			if (orientation == f_orient) {
				r = 0;
			} else {
				r = 90;
			}
			// outSize is the size after rotation, because getStretchAndRotateBitmap swaps the box
			// for a 90 degree turn.
			Bitmap bmp = getStretchAndRotateBitmap(file, outSize.x, outSize.y, r);
			if (bmp != null) {
				if (color == 1) {
					Bitmap bitmapBW = getGrayBitmap(bmp);
					if (bitmapBW != bmp) {
						bmp.recycle();
						bmp = bitmapBW;
					}
				}
			}
			return bmp;
		} catch (NullPointerException e) {
			Logger.w(TAG, LOGPREFIX + String.format("NullPointerException getPreviewImage(file=[%s] outWidth=%d outHeight=%d)",
					file.toString(), outSize.x, outSize.y));
		} catch (OutOfMemoryError e) {
			Logger.w(TAG, LOGPREFIX + String.format("OutOfMemoryError getPreviewImage(file=[%s] outWidth=%d outHeight=%d)",
					file.toString(), outSize.x, outSize.y));
			// Turns the Error into the declared OutOfMemoryException, so callers can handle a
			// low-memory condition as an ordinary exception.
			throw new OutOfMemoryException();
		}
		return null;
	}

	/**
	 * Returns the input unchanged when rotate is 0 or the input is null. Otherwise it creates a
	 * filtered, rotated copy whose width and height swap for quarter turns, and it recycles the
	 * input when a new bitmap comes back.
	 */
	private static Bitmap getRotateBitmap(Bitmap inBitmap, int rotate) throws OutOfMemoryException {
		Bitmap rValue = inBitmap;
		if (rotate != 0) {
			if (inBitmap != null) {
				Matrix mat = new Matrix();
				mat.setRotate(rotate);
				try {
					Bitmap bitmap = Bitmap.createBitmap(inBitmap, 0, 0, inBitmap.getWidth(), inBitmap.getHeight(),
							mat, true);
					if (inBitmap != bitmap) {
						inBitmap.recycle();
						inBitmap = bitmap;
					}
					rValue = bitmap;
				} catch (OutOfMemoryError e) {
					System.gc();
					throw new OutOfMemoryException();
				}
			}
		}
		return rValue;
	}

	/**URIから画像を読み込み、指定サイズに収まるよう縮小する
	 * */
	public static Bitmap getStrechBitmap(ContentResolver cn, Uri uri, int outWidth, int outHeight) throws OutOfMemoryException {
		try {
			BitmapFactory.Options bmpOption = new BitmapFactory.Options();
			// A stream can be decoded only once, so the URI is opened twice: once for the header
			// and again for the pixels.
			InputStream is = cn.openInputStream(uri);
			bmpOption.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, bmpOption);
			is.close();
			is = cn.openInputStream(uri);

			if ((bmpOption.outWidth <= 0) || (bmpOption.outHeight <= 0)) {
				return null;
			}
			// Takes the larger of the two integer ratios. Example: 4000x3000 into 1000x1000 gives
			// max(4,3) = 4, which decodes to about 1000x750. Ratios below 1 become 1, so small
			// images are never subsampled to a smaller size.
			bmpOption.inSampleSize = Math.max(bmpOption.outWidth / outWidth, bmpOption.outHeight / outHeight);
			if (bmpOption.inSampleSize < 1) {
				bmpOption.inSampleSize = 1;
			}
			bmpOption.inJustDecodeBounds = false;
			Bitmap bmp;
			bmp = BitmapFactory.decodeStream(is, null, bmpOption);
			is.close();
			if (bmp == null) {
				return null;
			}
			float r0;
			// The subsampled size is only approximate, so a min-ratio scale makes the bitmap fit
			// the box exactly. Each side is kept at 1 pixel or more, so a very thin image does not
			// produce a zero-size bitmap.
			r0 = Math.min((float) outWidth / bmp.getWidth(), (float) outHeight / bmp.getHeight());
			Bitmap tmpBmp = bmp;

			bmp = Bitmap.createScaledBitmap(tmpBmp, (int) (tmpBmp.getWidth() * r0) < 1 ? 1 : (int) (tmpBmp.getWidth() * r0),
					(int) (tmpBmp.getHeight() * r0) < 1 ? 1 : (int) (tmpBmp.getHeight() * r0), true);
			if (tmpBmp != bmp) {
				tmpBmp.recycle();
			}
			return bmp;
		} catch (FileNotFoundException e) {
			Logger.d(TAG, LOGPREFIX + String.format("FileNotFoundException getStrechBitmap (uri=[%s] outWidth=%d outHeight=%d)",
					uri.toString(), outWidth, outWidth));
			return null;
		} catch (IOException e) {
			Logger.d(TAG, LOGPREFIX + String.format("IOException getStrechBitmap (uri=[%s] outWidth=%d outHeight=%d)",
					uri.toString(), outWidth, outWidth));
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.d(TAG, LOGPREFIX + String.format("OutOfMemoryError getStrechBitmap(uri=[%s] outWidth=%d outHeight=%d)",
					uri.toString(), outWidth, outWidth));
			throw new OutOfMemoryException();
		}
	}

	/**
	 * Decodes the resource at full size with no subsampling, then scales it to fit outWidth x
	 * outHeight while keeping its aspect ratio.
	 */
	public static Bitmap getStrechBitmap(Resources res, int id, int outWidth, int outHeight) throws OutOfMemoryException {
		try {
			Bitmap bmp = BitmapFactory.decodeResource(res, id);
			float r0;
			r0 = Math.min((float) outWidth / bmp.getWidth(), (float) outHeight / bmp.getHeight());
			Bitmap tmpBmp = bmp;
			bmp = Bitmap.createScaledBitmap(tmpBmp,
					(int) (tmpBmp.getWidth() * r0) < 1 ? 1
							: (int) (tmpBmp.getWidth() * r0),
					(int) (tmpBmp.getHeight() * r0) < 1 ? 1
							: (int) (tmpBmp.getHeight() * r0),
					true);
			if (tmpBmp != bmp) {
				tmpBmp.recycle();
			}
			return bmp;
		} catch (OutOfMemoryError e) {
			System.gc();
			throw new OutOfMemoryException();
		}
	}

	/**ファイルから画像を読み込み、指定サイズに収まるよう縮小する
	 * */
	public static Bitmap getStrechBitmap(File infile, int outWidth, int outHeight) throws ImageException, OutOfMemoryException {
		Bitmap bmp;
		Bitmap tmpBmp;

		try {
			// A zero size would divide by zero in the inSampleSize step, so it is rejected first,
			// together with a null file.
			if ((outHeight == 0) || (outWidth == 0)) {
				throw new ImageException();
			}
			if (infile == null)
				throw new ImageException();
			BitmapFactory.Options bmpOption = new BitmapFactory.Options();
			InputStream is = new FileInputStream(infile);
			bmpOption.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, bmpOption);
			is.close();

			// An unreadable header returns null, while a file whose pixels cannot be decoded
			// throws ImageException; callers see these two cases differently.
			if ((bmpOption.outWidth <= 0) || (bmpOption.outHeight <= 0)) {
				return null;
			}
			bmpOption.inSampleSize = Math.max(bmpOption.outWidth / outWidth, bmpOption.outHeight / outHeight);
			if (bmpOption.inSampleSize < 1) {
				bmpOption.inSampleSize = 1;
			}
			bmpOption.inJustDecodeBounds = false;
			is = new FileInputStream(infile);
			bmp = BitmapFactory.decodeStream(is, null, bmpOption);
			is.close();

			if (bmp == null) {
				Logger.w(TAG, LOGPREFIX + String.format("getStrechBitmap : the image data could not be decoded  (%s)",
						infile.toString()));
				throw new ImageException();
			}
			float r0;
			r0 = Math.min((float) outWidth / bmp.getWidth(), (float) outHeight / bmp.getHeight());
			tmpBmp = bmp;

			// Example: a 1000x750 decode fitted into 583x840 gives r0 = min(0.583, 1.12) = 0.583,
			// which produces 583x437.
			bmp = Bitmap.createScaledBitmap(tmpBmp, (int) (tmpBmp.getWidth() * r0) < 1 ? 1 : (int) (tmpBmp.getWidth() * r0),
					(int) (tmpBmp.getHeight() * r0) < 1 ? 1 : (int) (tmpBmp.getHeight() * r0), true);
			if (tmpBmp != bmp) {
				tmpBmp.recycle();
			}
		} catch (IOException e) {
			Logger.d(TAG, LOGPREFIX + String.format("IOException getStrechBitmap (%s)",
					infile.toString()));
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.d(TAG, LOGPREFIX + String.format("OutOfMemoryError getStrechBitmap(file=[%s] outWidth=%d outHeight=%d)",
					infile.toString(), outWidth, outWidth));
			throw new OutOfMemoryException();
		}
		return bmp;
	}

	/** 画像を指定サイズに縮小(拡大)し、rotate指定された回転角に沿って回転した画像(Bitmap)を返す
	 * @param file 伸張元ファイル
	 * @param outWidth 回転後の幅
	 * @param outHeight 回転後の高さ
	 * @param rotate 回転量
	 * */
	@SneakyThrows
	public static Bitmap getStretchAndRotateBitmap(final File file,
			int outWidth, int outHeight, int rotate) {
		Bitmap bmp;
		try {
			// 90度・270度回転時は縦横を入れ替えて縮小する
			int r = Math.abs(rotate / 90);
			if ((r & 1) == 1) {
				bmp = getStrechBitmap(file, outHeight, outWidth);
			} else {
				bmp = getStrechBitmap(file, outWidth, outHeight);
			}
			// A null from getStrechBitmap passes through as null, because getRotateBitmap returns
			// null input unchanged.
			if (rotate != 0) {
				Bitmap tempbitmap = getRotateBitmap(bmp, rotate);
				if (bmp != tempbitmap) {
					bmp.recycle();
					bmp = tempbitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			Logger.d(TAG, String.format("OutOfMemoryError getStretchAndRotate(file=[%s] outWidth=%d outHeight=%d)",
					file.toString(), outWidth, outWidth));
			throw new OutOfMemoryException();
		} catch (NullPointerException e) {
			Logger.d(TAG, String.format("NullPointerException getStretchAndRotate(file=[%s] outWidth=%d outHeight=%d)",
					file.toString(), outWidth, outWidth));
			return null;
		}

		return bmp;
	}

	public static Bitmap getThumbnailBitmap(File bmpFile) throws OutOfMemoryException {
		Bitmap rtn = null;

		try {
			// The 144x144 box keeps the aspect ratio, so a 4000x3000 photo becomes 144x108.
			// Decoding failures return null, while out-of-memory still propagates.
			rtn = ImageUtility.getStrechBitmap(bmpFile, 144, 144);
		} catch (ImageException e) {
			rtn = null;
		}
		return rtn;
	}

	/**
	 * Writes a JPEG at quality 80. It returns true once the stream is closed, and false after
	 * logging a failure to open or write, or a null bitmap.
	 */
	public static boolean saveJPG(File outfile, Bitmap in) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(outfile);
			in.compress(
					Bitmap.CompressFormat.JPEG,
					80,
					fileOutputStream);
			fileOutputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			Logger.w(TAG, "cache image  write err1", e);
		} catch (IOException e) {
			Logger.w(TAG, "cache image  write err2", e);
		} catch (NullPointerException e) {
			Logger.w(TAG, "cache image  write err3", e);
		}
		return false;
	}

	/**
	 * Same as saveJPG but writes PNG, where the quality value of 80 has no effect.
	 */
	public static boolean savePNG(File outfile, Bitmap in) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(outfile);
			in.compress(
					Bitmap.CompressFormat.PNG,
					80,
					fileOutputStream);
			fileOutputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			Logger.w(TAG, "cache image  write err1", e);
		} catch (IOException e) {
			Logger.w(TAG, "cache image  write err2", e);
		} catch (NullPointerException e) {
			Logger.w(TAG, "cache image  write err3", e);
		}
		return false;
	}
}
