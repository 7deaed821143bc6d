/*
 * Wraps one image for printing, sourced from an in-memory bitmap, a media-store cursor row, or a
 * file or content URI, and resolves its file path, content URI and EXIF orientation. getSource
 * picks what to decode (EXIF thumbnail bytes, a media-store thumbnail file, or the full image).
 * getBitmap decodes it subsampled toward a target size, getScaledBitmap shrinks and rotates the
 * result, and drawImage paints it into a PageRenderer. Orientation, thumbnail path and measured
 * sizes are cached lazily in fields, and a bitmap given to the constructor is returned as is and
 * is never recycled by releaseBitmap.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class PrintImage {
	private static final String TAG = "Printing.PrintImage";
	private Bitmap bitmap;
	private String filePath;
	private Uri uri;
	private String thumbnailPath;
	/**
	 * -1 means not yet resolved; readCursor may set it, otherwise getOrientation reads EXIF on
	 * first use and stores the result.
	 */
	private int orientation = -1;
	/**
	 * A value of zero means not measured yet; getSize fills these after any orientation swap, with
	 * separate pairs for the full image and the thumbnail.
	 */
	private int cachedWidth;
	private int cachedHeight;
	private int cachedThumbWidth;
	private int cachedThumbHeight;
	private PaperSize paperSize = PaperSize._A4;
	private Context context;
	private boolean flag;

	/**
	 * The cursor must already sit on a row; it is not closed here, so the caller keeps ownership.
	 */
	public PrintImage(Cursor cursor, Uri uri, Context context) {
		this.context = context.getApplicationContext();
		this.uri = uri;
		readCursor(cursor);
	}

	/**
	 * Orientation is fixed as undefined, so getOrientation never reads EXIF and no rotation is
	 * applied to this bitmap.
	 */
	public PrintImage(Bitmap bitmap, Context context) {
		this.context = context.getApplicationContext();
		this.bitmap = bitmap;
		this.orientation = ExifInterface.ORIENTATION_UNDEFINED;
	}

	/**
	 * For a file URI it first looks for the media-store row whose DATA equals the path, external
	 * store before internal, to obtain a content URI and the stored orientation. If no row
	 * matches, it keeps the URI as given and takes the path from a file URI, or reads the first
	 * row of a content URI's own query.
	 */
	public PrintImage(Uri uri, Context context) {
		this.context = context.getApplicationContext();
		if (uri.getScheme().equals("file")) {
			Uri external = Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = queryByFilePath(uri, external);
			Uri target;
			if (cursor == null) {
				Uri internal = Media.INTERNAL_CONTENT_URI;
				cursor = queryByFilePath(uri, internal);
				target = internal;
			} else {
				target = external;
			}
			if (cursor != null) {
				try {
					// The content URI is rebuilt from the row's _ID, so getThumbnailPath can later
					// parse an id from it.
					this.uri = ContentUris.withAppendedId(target,
							cursor.getLong(cursor.getColumnIndex(Media._ID)));
					readCursor(cursor);
				} finally {
					cursor.close();
				}
				// Returning here skips the fallback below, which would otherwise replace this.uri
				// with the file URI.
				return;
			}
		}

		this.uri = uri;
		if (uri.getScheme().equals("file")) {
			this.filePath = uri.getPath();
		}
		if (uri.getScheme().equals("content")) {
			Cursor cursor = this.context.getContentResolver().query(
					this.uri,
					null, // projection
					null, // selection
					null, // selectionArgs
					null // sortOrder
					);
			// With a null query the object keeps the URI but has no file path, so getSource
			// decodes from this.uri directly.
			if (cursor == null) {
				Log.e(TAG,
						"query(\"" + this.uri + "\") failed. returns null.");
				return;
			}
			try {
				if (cursor.moveToFirst()) {
					readCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
	}

	private Cursor queryThumbnail(long id, int miniKind) {
		return Thumbnails.queryMiniThumbnail(
				this.context.getContentResolver(),
				id, miniKind, null);
	}

	/**
	 * Walks every row of the whole media table, comparing DATA with the exact path string. On a
	 * match the cursor is returned open and positioned on that row, and the caller must close it.
	 * With no match the cursor is closed here and null is returned.
	 */
	private Cursor queryByFilePath(Uri filePathUri, Uri uri) {
		String filePath = filePathUri.getPath();
		Cursor cursor = this.context.getContentResolver().query(
				uri,
				null, // projection
				null, // selection
				null, // selectionArgs
				null // sortOrder
				);
		if (cursor == null) {
			Log.e(TAG, "query(\"" + uri + "\") returns null.");
			return null;
		}
		for (boolean ret = cursor.moveToFirst(); ret; ret = cursor.moveToNext()) {
			String path = PrintingHelper.getColumnString(cursor, Media.DATA);
			if (path != null && path.equals(filePath)
					&& cursor.getColumnIndex(Media._ID) >= 0) {
				return cursor;
			}
		}
		cursor.close();
		return null;
	}

	/**
	 * Returns null when no stream can be opened; the stream is closed even if decoding throws.
	 */
	private Bitmap decodeUri(Uri uri, Options options) {
		InputStream is = PrintingHelper.openUriStream(this.context.getContentResolver(), uri);
		Bitmap bitmap = null;
		if (is != null) {
			try {
				bitmap = BitmapFactory.decodeStream(is, new Rect(), options);
			} finally {
				PrintingHelper.closeQuietly(is);
			}
		}
		return bitmap;
	}

	/**
	 * Sources are either URIs or raw EXIF thumbnail bytes from getSource; any other object yields
	 * null.
	 */
	private Bitmap decodeSource(Object src, Options options) {
		if (src instanceof Uri) {
			return decodeUri((Uri) src, options);
		} else if (src instanceof byte[]) {
			return decodeBytes((byte[]) src, options);
		} else {
			return null;
		}
	}

	private Bitmap decodeBytes(byte[] src, Options options) {
		return BitmapFactory.decodeByteArray(src, 0, src.length, options);
	}

	/**
	 * Builds an ExifInterface reflectively from the path constructor. If that yields null, it
	 * tries the no-argument constructor followed by setFilename, and drops the object unless that
	 * call reports success. A throw from the first attempt returns null without trying the second.
	 */
	private static Object createExif(String filePath) {
		Object exif = null;
		try {
			exif = PrintingHelper.newInstanceByName(
					"android.media.ExifInterface", new Object[] { filePath });
		} catch (final Throwable th) {
			Log.e(TAG, "new ExifInterface(" + filePath + ") failed. " + th);
			return null;
		}
		if (exif == null) {
			exif = PrintingHelper.newInstanceByName(
					"android.media.ExifInterface", new Object[] {});
			if (exif != null
					&& PrintingHelper
							.invokeObjectMethodChecked(exif, "setFilename",
									filePath) == false) {
				exif = null;
			}
		}
		return exif;
	}

	/**
	 * With inJustDecodeBounds only the header is read, so outWidth and outHeight are filled
	 * without allocating pixels.
	 */
	private SizeFloat getBoundsSize(Object src) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		decodeSource(src, options);
		return SizeFloat.create(options.outWidth, options.outHeight);
	}

	/**
	 * Maps the degree value of the ORIENTATION column to EXIF constants, for example 90 to
	 * ORIENTATION_ROTATE_90. Any other value, or a missing column, leaves orientation as it was,
	 * so at -1 getOrientation later falls back to reading EXIF from the file.
	 */
	private void readCursor(Cursor cursor) {
		this.filePath = PrintingHelper.getColumnString(cursor, Media.DATA);
		String ori = PrintingHelper.getColumnString(cursor, Media.ORIENTATION);
		if (ori != null) {
			switch (Integer.decode(ori)) {
			case 0:
				this.orientation = ExifInterface.ORIENTATION_NORMAL;
				break;
			case 90:
				this.orientation = ExifInterface.ORIENTATION_ROTATE_90;
				break;
			case 180:
				this.orientation = ExifInterface.ORIENTATION_ROTATE_180;
				break;
			case 270:
				this.orientation = ExifInterface.ORIENTATION_ROTATE_270;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only content URIs are looked up; MINI_KIND is queried first, then MICRO_KIND. A found DATA
	 * path is cached, while a missing row leaves the path null, so a later call queries again.
	 */
	private String getThumbnailPath() {
		if (this.thumbnailPath == null) {
			if (this.uri.getScheme().equals("content") == false) {
				return null;
			}
			long id = 0;
			try {
				// parseId throws when the last path segment is not a number, which ends the lookup
				// with null.
				id = ContentUris.parseId(this.uri);
			} catch (Throwable e) {
				Log.d(TAG, "failed to get thumbnail path. " + e.getMessage());
				return null;
			}
			Cursor cursor = queryThumbnail(id, Thumbnails.MINI_KIND);
			if (cursor == null) {
				cursor = queryThumbnail(id, Thumbnails.MICRO_KIND);
			}
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						this.thumbnailPath = PrintingHelper.getColumnString(cursor, Media.DATA);
					}
				} finally {
					cursor.close();
				}
			} else {
				return null;
			}
		}
		return this.thumbnailPath;
	}

	/**
	 * Decodes with a power-of-two inSampleSize chosen from the ratio of the original to the target
	 * size, swapping the target sides first so they match the image's portrait or landscape shape.
	 * Example: original 4000x3000, target 1000x800: ratios 4.0 and 3.75, dZoom = 4; sampleSize
	 * goes 1, 2, 4, 8 and is halved back to 4, decoding 1000x750. A bitmap held from the
	 * constructor is returned without decoding.
	 */
	public Bitmap getBitmap(int dstW, int dstH,
			Bitmap.Config config, boolean thumb) {
		if (this.bitmap != null) {
			this.bitmap.getWidth();
			this.bitmap.getHeight();
			return this.bitmap;
		}

		if (hasSource() == false) {
			return null;
		}
		Object src = getSource(thumb);
		SizeFloat size = getBoundsSize(src);
		int orgW = 0;
		int orgH = 0;
		Bitmap bitmap = null;
		// Zero bounds mean the header could not be read, which the else branch reports as an
		// invalid image.
		if (size.width != 0 && size.height != 0) {
			orgW = (int) size.width;
			orgH = (int) size.height;
			// align the target orientation with the image orientation
			if ((orgW < orgH) != (dstW < dstH)) {
				int v = dstW;
				dstW = dstH;
				dstH = v;
			}
			double dZoom = 1;
			// A zero target side leaves dZoom at 1, so the image is decoded at full size.
			if (dstW != 0 && dstH != 0) {
				double dZoomW = (double) orgW / (double) dstW;
				double dZoomH = (double) orgH / (double) dstH;
				dZoom = Math.floor(Math.max(dZoomW, dZoomH));
				if (dZoom < 1) {
					dZoom = 1;
				}
			}
			int sampleSize = 1;
			while (sampleSize <= dZoom) {
				sampleSize *= 2;
			}
			sampleSize /= 2;
			Options options = new Options();
			options.inPreferredConfig = config;
			options.inSampleSize = sampleSize;
			options.inPurgeable = true;
			// Each null result or OutOfMemoryError doubles the sample size. The loop stops once a
			// side would shrink to zero, leaving bitmap null.
			while (true) {
				try {
					bitmap = decodeSource(src, options);
					if (bitmap != null) {
						break;
					}
				} catch (OutOfMemoryError err) {
					// retry with a larger sample size
				} catch (final Throwable th) {
					Log.e(TAG, "getBitmap: decode failed. " + th);
					return null;
				}
				options.inSampleSize *= 2;
				if (orgW / options.inSampleSize == 0
						|| orgH / options.inSampleSize == 0) {
					break;
				}
			}
			if (bitmap == null) {
				Log.e(TAG, "getBitmap: decode failed. returns null. size=("
						+ size.width + "," + size.height + ")");
				return null;
			}
			int minW = Math.min(dstW, orgW);
			int minH = Math.min(dstH, orgH);
			// This only logs; a bitmap smaller than the target is still returned. In the 1000x750
			// example, 750 < 800 triggers it.
			if (bitmap.getWidth() < minW || bitmap.getHeight() < minH) {
				Log.i(TAG, "decode: shrinked GOT (" + bitmap.getWidth() + "x"
						+ bitmap.getHeight() + ") DST (" + dstW + "x"
						+ dstH + ") ORG (" + orgW + "x" + orgH
						+ ") SampleSize=" + options.inSampleSize);
			}
		} else {
			Log.e(TAG, "Image is invalid. (" + this.filePath + ")");
			return null;
		}

		return bitmap;
	}

	/**
	 * When shrink is set and both oriented sides exceed the target, one uniform factor fits the
	 * image inside the target. Example: 1000x750 with ROTATE_90 is treated as 750x1000; for a
	 * 600x900 target, scale = min(0.8, 0.9) = 0.8.
	 */
	public Bitmap getScaledBitmap(int dstW, int dstH,
			Bitmap.Config config, boolean thumb, boolean shrink) {
		Bitmap bitmap = getBitmap(dstW, dstH, config, thumb);
		if (bitmap == null) {
			return null;
		}
		int ori = getOrientation();
		float scale = 1.0f;
		if (shrink) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (ori == ExifInterface.ORIENTATION_ROTATE_90
					|| ori == ExifInterface.ORIENTATION_ROTATE_270
					|| ori == ExifInterface.ORIENTATION_TRANSPOSE
					|| ori == ExifInterface.ORIENTATION_TRANSVERSE) {
				int t = h;
				h = w;
				w = t;
			}
			if (dstW < w && dstH < h && dstW != 0 && dstH != 0) {
				float dZoomW = (float) dstW / (float) w;
				float dZoomH = (float) dstH / (float) h;
				scale = Math.min(dZoomW, dZoomH);
				if (scale > 1.0f) {
					scale = 1.0f;
				}
			}
		}

		// A new bitmap is built only for a real scale or an orientation other than undefined or
		// normal. post is false here, so rotations get no extra translation.
		if (scale != 1.0f || (ori != ExifInterface.ORIENTATION_UNDEFINED
				&& ori != ExifInterface.ORIENTATION_NORMAL)) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			applyOrientation(matrix, bitmap, false);
			Bitmap result = null;
			try {
				result = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
			} catch (Throwable th) {
				// fall back to BitmapUtil below
			}
			// On failure the untouched source bitmap goes to BitmapUtil together with a filter
			// adapter for this image.
			if (result == null) {
				Log.i(TAG, "getBitmap: Bitmap.createBitmap(matrix) failed."
						+ " Trying BitmapUtil.createBitmap(matrix)."
						+ " bitmap=" + PrintingHelper.formatPoint(bitmap.getWidth(),
								bitmap.getHeight()) + " orientation=" + ori);
				return BitmapUtil.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(),
						matrix, true, new BitmapFilterAdapter(this),
						this.context);
			} else if (result != bitmap) {
				releaseBitmap(bitmap);
				bitmap = result;
			} else {
				bitmap = result;
			}
		}
		return bitmap;
	}

	/**
	 * Recycles any bitmap except the one given to the constructor and returns null. The
	 * constructor's bitmap is returned unchanged.
	 */
	public Bitmap releaseBitmap(Bitmap bitmap) {
		if (bitmap == this.bitmap) {
			return bitmap;
		}
		bitmap.recycle();
		return null;
	}

	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * Reports the displayed size, with width and height swapped for 90 or 270 degree rotations and
	 * transposes, and caches it. A constructor bitmap is reported as is, and without a source the
	 * result is 0x0, which is not cached, so the next call measures again.
	 */
	public SizeFloat getSize(boolean thumb) {
		if (this.bitmap != null) {
			return SizeFloat.create(this.bitmap.getWidth(), this.bitmap.getHeight());
		}
		if (thumb && this.cachedThumbWidth > 0) {
			return SizeFloat.create(this.cachedThumbWidth, this.cachedThumbHeight);
		}

		if (thumb == false && this.cachedWidth > 0) {
			return SizeFloat.create(this.cachedWidth, this.cachedHeight);
		}

		if (hasSource()) {
			Object src = getSource(thumb);
			SizeFloat size = getBoundsSize(src);
			int ori = getOrientation();
			if (ori == ExifInterface.ORIENTATION_ROTATE_90
					|| ori == ExifInterface.ORIENTATION_ROTATE_270
					|| ori == ExifInterface.ORIENTATION_TRANSPOSE
					|| ori == ExifInterface.ORIENTATION_TRANSVERSE) {
				float f = size.width;
				size.width = size.height;
				size.height = f;
			}

			if (thumb) {
				this.cachedThumbWidth = (int) size.width;
				this.cachedThumbHeight = (int) size.height;
				// Only the cached thumbnail values are halved, both sides together to keep the
				// ratio, until neither exceeds 4000. Example: 10000x6000 becomes 5000x3000 and
				// then 2500x1500.
				while (this.cachedThumbWidth > 4000
						|| this.cachedThumbHeight > 4000) {
					this.cachedThumbWidth /= 2;
					this.cachedThumbHeight /= 2;
				}
			} else {
				this.cachedWidth = (int) size.width;
				this.cachedHeight = (int) size.height;
			}
			return size;
		}

		return SizeFloat.create(0, 0);
	}

	public void setPaperSize(PaperSize size) {
		this.paperSize = size;
	}

	/**
	 * Appends the transform for the current EXIF orientation to the matrix. Flips always add a
	 * translation that moves the mirrored image back to positive coordinates. Rotations add one
	 * only when post is set, for example ROTATE_90 shifts x by the bitmap height. Normal,
	 * undefined or unknown values leave the matrix unchanged and return false.
	 */
	public boolean applyOrientation(Matrix matrix, Bitmap bitmap,
			boolean post) {
		switch (getOrientation()) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.postScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth(), 0);
			return true;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.postScale(1, -1);
			matrix.postTranslate(0, bitmap.getHeight());
			return true;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.postRotate(180);
			if (post) {
				matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
			}
			return true;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.postRotate(90);
			if (post) {
				matrix.postTranslate(bitmap.getHeight(), 0);
			}
			return true;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.postRotate(270);
			if (post) {
				matrix.postTranslate(0, bitmap.getWidth());
			}
			return true;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.postScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth(), 0);
			matrix.postRotate(90);
			if (post) {
				matrix.postTranslate(bitmap.getHeight(), 0);
			}
			return true;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.postScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth(), 0);
			matrix.postRotate(270);
			if (post) {
				matrix.postTranslate(0, bitmap.getWidth());
			}
			return true;
		}
		return false;
	}

	/**
	 * The target's computeScale gives the pixel size requested from getScaledBitmap. A gray
	 * document mode applies a zero-saturation filter, and without a canvas the renderer draws the
	 * bitmap itself. Afterwards the bitmap is released, so only decoded copies are recycled.
	 */
	public boolean drawImage(PageRenderer target, PaperBox box,
			boolean thumb, boolean shrink, Progress progress) {
		SizeFloat zoom = target.computeScale(this, box);
		Bitmap bitmap = getScaledBitmap(
				Math.round(zoom.width),
				Math.round(zoom.height),
				Bitmap.Config.ARGB_8888, thumb, shrink);
		if (bitmap == null) {
			Log.e(TAG, "drawImage: get(Scaled)Bitmap() failed.");
			return false;
		}
		Canvas canvas = target.getCanvas();
		if (canvas != null) {
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			if (target.getDocument() == ColorMode.Gray) {
				ColorMatrix blackWhite = new ColorMatrix();
				blackWhite.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
						blackWhite);
				paint.setColorFilter(filter);
			}
			canvas.drawBitmap(bitmap, null, box.toRectF(), paint);
		} else {
			target.drawBitmap(bitmap, box, progress);
		}
		releaseBitmap(bitmap);
		return true;
	}

	/**
	 * For thumbnails it prefers EXIF-embedded bytes, then the media-store thumbnail file if its
	 * header gives positive sizes, then the full file or URI. Without thumb it uses the file path
	 * if known, otherwise this.uri.
	 */
	public Object getSource(boolean thumb) {
		Object src = null;
		if (thumb && this.filePath != null) {
			Object exif = createExif(this.filePath);
			if (exif != null) {
				src = (byte[]) PrintingHelper.invokeObjectMethod(exif,
						"getThumbnail", new Object[] {});
			}
		}
		if (thumb && src == null) {
			String path = getThumbnailPath();
			if (path != null) {
				Uri uri = Uri.fromFile(new File(path));
				SizeFloat size = getBoundsSize(uri);
				if (size.width > 0 && size.height > 0) {
					src = uri;
				}
			}
		}

		if (src == null) {
			if (this.filePath != null) {
				src = Uri.fromFile(new File(this.filePath));
			} else {
				src = this.uri;
			}
		}
		return src;
	}

	public PaperSize getPaperSize() {
		return this.paperSize;
	}

	/**
	 * UNDEFINED is stored before the lookup, so a failed lookup is not repeated on later calls.
	 * When getAttribute yields null, the getAttributes map is tried.
	 */
	public int getOrientation() {
		if (this.orientation < 0) {
			this.orientation = ExifInterface.ORIENTATION_UNDEFINED;
			if (this.filePath != null) {
				Object exif = createExif(this.filePath);
				if (exif != null) {
					String ori = (String) PrintingHelper.invokeObjectMethod(
							exif, "getAttribute",
							new Object[] { ExifInterface.TAG_ORIENTATION });
					if (ori == null) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>)
								PrintingHelper.invokeObjectMethod(
										exif, "getAttributes", new Object[] {});
						if (map != null) {
							ori = map.get(ExifInterface.TAG_ORIENTATION);
						}
					}
					if (ori != null) {
						this.orientation = Integer.parseInt(ori);
					}
				}
			}
		}
		return this.orientation;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public Uri getUri() {
		return this.uri;
	}

	/**
	 * Without a bitmap, the check opens and closes a stream on this.uri on every call; the file
	 * path is not consulted.
	 */
	public boolean hasSource() {
		boolean has = false;
		if (this.bitmap != null) {
			has = true;
		} else if (this.uri != null) {
			InputStream is = PrintingHelper.openUriStream(this.context.getContentResolver(), this.uri);
			if (is != null) {
				PrintingHelper.closeQuietly(is);
				has = true;
			}
		}
		return has;
	}

	public boolean getFlag() {
		return flag;
	}
}
