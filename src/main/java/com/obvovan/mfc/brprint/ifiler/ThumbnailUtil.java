/*
 * Decodes an image from a content URI into a downsampled bitmap and writes bitmaps to files as
 * PNG. The decode reads the bounds first, picks a sample size from a minimum side length and a
 * pixel cap, then decodes the pixels; the sample-size helpers do the arithmetic. Failures come
 * back as null or false, after a log entry.
 */
package com.obvovan.mfc.brprint.ifiler;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * サムネイル制御。
 * TODO: Thumbnail に Exif の回転を許す
 *
 */
public class ThumbnailUtil {

	private final static String TAG = "ifiler." + ThumbnailUtil.class.getSimpleName();
	
	private static final String FMODE_READONLY = "r";

	///////////////////////////////////////////////////////////////////////////////////


	public static final int UNCONSTRAINED = -1;

	/* The minimum side length of thumbnail. */
	public static final int THUMBNAIL_TARGET_SIZE = 320;

	/**
	 * The maximum number of pixels in a thumbnail.
	 */

	public static final int THUMBNAIL_MAX_NUM_PIXELS = 512 * 384;

	/* The side length of mini thumbnail. */
	public static final int MINI_THUMB_TARGET_SIZE = 96;

	// this is the max number of pixels in a mini thumbnail.
	public static final int MINI_THUMB_MAX_NUM_PIXELS = 128 * 128;

	public static final boolean USE_NATIVE = true;
	public static final boolean NO_NATIVE = false;

	public static final boolean NO_ROTATE = false;
	public static final boolean ROTATE_AS_NEEDED = true;

	public static final boolean RECYCLE_INPUT = true;
	public static final boolean NO_RECYCLE_INPUT = false;

	private static ContentResolver getCr() {
		return BrLibApp.getInstance().getContext().getContentResolver();
	}

	/**
	 * The lower bound is the smallest factor whose scaled area fits maxNumOfPixels; the upper
	 * bound is the largest that keeps both sides at least minSideLength. Example: 4000x3000 with
	 * min side 100 and no cap gives lower 1, upper min(40,30)=30, result 30.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math
				.floor(h / minSideLength));

		// When the bounds conflict, the pixel cap wins.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED)) {
			return 1;
		} else if (minSideLength == UNCONSTRAINED) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		// Round the size to the nearest power of 2.
		int roundedSize;
		// Values up to 8 round up to a power of two (5 gives 8); larger ones round up to a
		// multiple of 8 (30 gives 32).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	public static Bitmap makeBitmap(int targetSize, int maxPixels, Uri uri) {
		ParcelFileDescriptor pfd = null;
		try {

			// The descriptor is opened read-only and handed to the overload, which closes it.
			pfd = getCr().openFileDescriptor(uri, FMODE_READONLY);
			return makeBitmap(targetSize, maxPixels, uri, pfd, null);

		} catch (IOException ex) {
			Logger.w(TAG, "", ex);
			return null;
		} catch (NullPointerException ex) {
			Logger.w(TAG, "", ex);
			return null;
		}
		finally {
			closeSilently(pfd);
		}
	}

	private static ParcelFileDescriptor makeInputStream(Uri uri) 
	{
		try {
			return getCr().openFileDescriptor(uri, FMODE_READONLY);
		} catch (IOException ex) {
			return null;
		}
	}

	private static void closeSilently(ParcelFileDescriptor c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException t) {
			// do nothing
		}
	}
	/**
	 * Closes pfd before returning, whether it was passed in or opened here, so callers must not
	 * reuse it. A null options is replaced by a new one; a given options object is modified.
	 */
	public static Bitmap makeBitmap(int targetSize, int maxPixels, Uri uri, ParcelFileDescriptor pfd, BitmapFactory.Options options) {
		Bitmap b = null;

		try {

			if (pfd == null) {
				pfd = makeInputStream(uri);
			}
			if (pfd == null)
				return null;

			if (options == null)
				options = new BitmapFactory.Options();

			FileDescriptor fd = pfd.getFileDescriptor();
			// The first pass decodes only the size; a width or height of -1 means the data was not
			// a readable image.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				return null;
			}
			// The second pass decodes the pixels at that sample size, so a factor of 32 shrinks
			// each side to about 1/32.
			options.inSampleSize = computeSampleSize(options, targetSize, maxPixels);
			options.inJustDecodeBounds = false;

			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			b = BitmapFactory.decodeFileDescriptor(fd, null, options);

		} catch (OutOfMemoryError ex) {
			Logger.w(TAG, "Got oom exception ", ex);
			return null;
		}
		finally {

			closeSilently(pfd);
		}
		return b;
	}

	/**
	 * Returns true only after flush and close succeed; PNG is lossless, so the quality value does
	 * not change the output.
	 */
	public static boolean storeThumbnail(File path, Bitmap bm) {
		String err = "cache image  write err";
		IOException cause;
		try {
			FileOutputStream f = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.PNG, THUMBNAIL_QUALITY, f);

			f.flush();
			f.close();
			return true;
		} catch (FileNotFoundException e) {
			cause = e;
			err += " ";
		} catch (IOException e) {
			cause = e;
		}
		Logger.w(TAG,  err, cause);
		return false;

	}

	private static final int THUMBNAIL_QUALITY = 85;

}
