/*
 * Wraps a native blank-page check and deskew routine, loading the BrScanImageProcessor library
 * when the class is first used. The four corner setters store points on the instance. The sized
 * checkBlankAndDeskewPage passes these points, the image paths and the size to the native call,
 * filling in the full image frame first when no corner has been set. Defaulted corners stay in the
 * fields, so later calls on the same instance reuse them.
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

public class BrScanImageProcessor {

	static {
		System.loadLibrary("BrScanImageProcessor");
	}

	public static int RESULT_BLANK = 0;
	public static int RESULT_NOTBLANK = 1;

	int mLeftTopX = 0;
	int mLeftTopY = 0;
	int mLeftBottomX = 0;
	int mLeftBottomY = 0;
	int mRightTopX = 0;
	int mRightTopY = 0;
	int mRightBottomX = 0;
	int mRightBottomY = 0;

	private native int checkBlankAndDeskew(String inputBmpPath, String outputBmpPath, int pixelWidth, int pixelHeight,
			int pLeftTopX, int pLeftTopY, int pLeftBottomX, int pLeftBottomY, int pRightTopX, int pRightTopY,
			int pRightBottomX, int pRightBottomY, boolean doBlankCheck, boolean doDeskew);

	public int checkBlankAndDeskewPage(String inputBmpPath, String outputBmpPath) {
		// Uses a fixed 2432 by 3437 frame with its own corner points and ignores the stored ones.
		return this.checkBlankAndDeskew(inputBmpPath, outputBmpPath, 2432, 3437, 0, 100, 100, 3437, 2332, 0, 2432,
				3337, true, true);
	}

	public int checkBlankAndDeskewPage(String inputBmpPath, String outputBmpPath, int width, int height,
			boolean doBlankCheck, boolean doDeskew) {
		int ret;

		Logger.d("ScanImageProcessor", " inputBmpPath is " + inputBmpPath + " outputBmpPath is " + outputBmpPath);

		Logger.d("ScanImageProcessor", " height is " + height + " width is " + width);

		// All eight values at zero means no corners were given, so they become the image frame:
		// width 2480 and height 3508 give (0,0), (0,3508), (2480,0) and (2480,3508). Setting every
		// corner to (0,0) therefore also selects the frame.
		if (mLeftTopX == 0 && mLeftTopY == 0 && mLeftBottomX == 0 && mLeftBottomY == 0 && mRightTopX == 0
				&& mRightTopY == 0 && mRightBottomX == 0 && mRightBottomY == 0) {
			mLeftTopX = 0;
			mLeftTopY = 0;
			mLeftBottomX = 0;

			mLeftBottomY = height;
			mRightTopX = width;
			mRightTopY = 0;
			mRightBottomX = width;
			mRightBottomY = height;
		}

		Logger.d("ScanImageProcessor", " mLeftTopX is " + String.valueOf(mLeftTopX) + " mLeftTopY is "
				+ String.valueOf(mLeftTopY) + " mLeftBottomX is " + String.valueOf(mLeftBottomX) + " mLeftBottomY is "
				+ String.valueOf(mLeftBottomY) + " mRightTopX is " + String.valueOf(mRightTopX) + " mRightTopY is "
				+ String.valueOf(mRightTopY) + " mRightBottomX is " + String.valueOf(mRightBottomX) + " mRightBottomY is "
				+ String.valueOf(mRightBottomY));

		ret = this.checkBlankAndDeskew(inputBmpPath, outputBmpPath, width, height, mLeftTopX, mLeftTopY, mLeftBottomX,
				mLeftBottomY, mRightTopX, mRightTopY, mRightBottomX, mRightBottomY, doBlankCheck, doDeskew);
		return ret;
	}

	public void setLeftBottom(int pLeftBottomX, int pLeftBottomY) {
		mLeftBottomX = pLeftBottomX;
		mLeftBottomY = pLeftBottomY;
	}

	public void setLeftTop(int pLeftTopX, int pLeftTopY) {
		mLeftTopX = pLeftTopX;
		mLeftTopY = pLeftTopY;
	}

	public void setRightBottom(int pRightBottomX, int pRightBottomY) {
		mRightBottomX = pRightBottomX;
		mRightBottomY = pRightBottomY;
	}

	public void setRightTop(int pRightTopX, int pRightTopY) {
		mRightTopX = pRightTopX;
		mRightTopY = pRightTopY;
	}
}
