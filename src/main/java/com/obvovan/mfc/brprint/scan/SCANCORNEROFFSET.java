package com.obvovan.mfc.brprint.scan;

/**
 * Offsets of the scan area for left, centre and right alignment, in inch units and in pixels.
 */
public class SCANCORNEROFFSET {
	public long lLeftCornerOffsetInch;
	public long lCntrCornerOffsetInch;
	public long lRghtCornerOffsetInch;
	public long lLeftCornerOffsetPixel;
	public long lCntrCornerOffsetPixel;
	public long lRghtCornerOffsetPixel;
}
