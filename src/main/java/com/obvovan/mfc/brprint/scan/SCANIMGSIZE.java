package com.obvovan.mfc.brprint.scan;

/**
 * Size of a scan area in pixels, with the row length in bytes.
 */
public class SCANIMGSIZE {
	public long lWidthPixel;
	public long lHeightPixel;
	public long lWidthBytes;
}
