/*
 * Pairs an image file on disk with a RectF area, exposing the area's edges and the file path;
 * delete removes the file and zeroes the area.
 */
package com.obvovan.mfc.brprint.generic;

import android.graphics.RectF;

import java.io.File;

public class BitmapPiece {

	private File mFile = null;
	private RectF mArea = new RectF(0, 0, 0, 0);
	
	public BitmapPiece(File file, RectF area) {
		mFile = file;
		mArea = area;
	}
	
	public float top() {
		return mArea.top;
	}
	
	public float left() {
		return mArea.left;
	}
	
	public float right() {
		return mArea.right;
	}
	
	public float bottom() {
		return mArea.bottom;
	}
	
	public String getPath() {
		if (mFile == null) {
			return null;
		}
		return mFile.getPath();
	}
	
	public RectF getArea() {
		return mArea;
	}

	public void setPiece(File file, RectF area) {
		mFile = file;
		mArea = area;
	}
	
	public void delete() {
		// The file reference is cleared only when a file was actually deleted, but the shared area
		// is reset in place every time.
		if ((mFile != null) && (mFile.exists() == true)) {
			mFile.delete();
			mFile = null;
		}
		mArea.set(0, 0, 0, 0);
	}

	public boolean exists() {
		if (mFile == null) {
			return false;
		} else {
			return mFile.exists();
		}
	}

}
