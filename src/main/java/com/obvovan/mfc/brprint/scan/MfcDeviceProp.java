/*
 * Plain field holder for scan properties: DPI, corner and paper-size codes, color type and four
 * flags.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcDeviceProp {

	byte nMainScanDpi;
	byte nCornerTypeFBWidth;
	byte nCornerTypeFBHeight;
	byte nCornerTypeADFWidth;
	byte nCornerTypeADFHeight;
	byte  nPaperSizeMax;
	byte nColorType;
	boolean bColorScan;
	boolean bCalibration;
	boolean bNotUseCM;
	boolean bDuplexScan;
}
