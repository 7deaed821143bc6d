package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

/**
 * The user's scan parameters: resolution, colour type and depth, document size (inch units),
 * duplex and the scanner options, which CScanParam turns into the scan command parameters.
 */
public class SCANPARAM {
	public short wResoX;
	public short wResoY;
	public short wScanType;
	public short wBitDepth;
	public int nBrightns;
	public int nContrast;
	public int nJpegParam;
	public Rect sScanSize = new Rect();
	public boolean bAreaCustom;
	public boolean bDupScanType;
	public short wDupEdgeType;
	public short wFilterType;
	public short wBrOrignScanType;
	public boolean bEnableCornerScan;
	public boolean bMultiFeedErrorSupport;
	public boolean bAutoScan;
	public boolean mIsSkewAdjusted;
	public boolean mIsA6ScanEnable;
	public boolean mMaxScanCapability;
	public int mScanPaperSize = -1;
}
