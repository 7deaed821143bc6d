/*
 * Image item that loads a scaled thumbnail once and guards it with a reference count, dropping the
 * bitmap when the last holder releases it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;

class PicThumbnailItem extends PrintImage {

	public PicThumbnailItem(PicActivity a, Cursor cursor, Uri uri) {
		super(cursor, uri, a.getApplication());
		this.activity = a;
	}

	// サムネイル用画像をロードし、スケーリングする。
	public synchronized void prepareThumbnail(boolean googleDrive) {
		if (thumbnail == null) {
			SizeFloat size = getSize(googleDrive);
			int columnWidth = activity.columnWidth;
			int width, height;
			// Both sides share the divisor, so this tests width > height, and the shorter side
			// becomes columnWidth. For example, 4000x3000 with columnWidth 200 gives 267x200, and
			// a square image gives 200x200.
			if (size.width / (float) columnWidth > size.height / (float) columnWidth) {
				width = Math.round(columnWidth * (size.width / size.height));
				height = columnWidth;
			} else {
				width = columnWidth;
				height = Math.round(columnWidth * (size.height / size.width));
			}
			// RGB_565 stores two bytes per pixel and has no alpha channel.
			thumbnail = getScaledBitmap(width, height, Bitmap.Config.RGB_565, googleDrive, true);
		}
	}

	// サムネイル用画像を返す。事前に呼ばれていない場合は null が返る。
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	// サムネイル用画像をリリースする。
	public boolean releaseThumbnail() {
		// The count never drops below zero; true is returned only when the count reaches zero and
		// no bitmap was loaded.
		if (refCount > 0 && --refCount == 0) {
			if (thumbnail != null) {
				thumbnail = null;
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	// サムネイル用画像を保持する。
	public void retainThumbnail() {
		refCount++;
	}
	
	private int refCount;
	private Bitmap thumbnail;
	final PicActivity activity;

}
