/*
 * Holds the scan command settings as package-visible fields. InitialScanCmdParam resets every
 * field to its defaults, and SetScanCmdParam copies values from a ScanSettingInfo. Together they
 * fix the resolution, color type, compression, area and feature flags before a scan.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

public class ScanCmdParam
{
    short   wResoX;
    short   wResoY;
    short   wScanType;
    int     nBrightns;
    int     nContrast;
    Rect      sScanArea = new Rect();
    boolean bAreaCustom;

    int     nCompType;
    int     nJpegParam;

    boolean bDupScanType;
    short   wDupEdgeType;

    short   wFilterType;
    short   wScanSource;
    short   wSpecialMode;
    int     nCornerType;
    boolean bgColorRemove;
    boolean bAutoDoc;
    boolean bEnableCornerScan;
    SpecialCmdParam sSpecial = new SpecialCmdParam();
    boolean bMultiFeedErrorSupport;
    boolean mIsSkewAdjusted;
    boolean mIsAdf = false;

    boolean mIsA6ScanEnable = false;
    int     mScanPaperSize = -1;

    /**
     * Defaults are 100x100 resolution, brightness and contrast 50, a zero area, no compression
     * code, all flags false and paper size -1.
     */
    public void InitialScanCmdParam() {
        wResoX = 100;
        wResoY = 100;
        wScanType = 0;
        nBrightns = 50;
        nContrast = 50;

        sScanArea.top = 0;
        sScanArea.bottom = 0;
        sScanArea.left = 0;
        sScanArea.right = 0;
        bAreaCustom = false;

        nCompType = 0;
        nJpegParam = 0;     // nQulity
        bDupScanType = false;    // bFBFBMode
        wDupEdgeType = 0;       // wFBFBEdge

        wFilterType = 0;
        wScanSource = 0;

        wSpecialMode = 0;
        nCornerType = 0;
        bgColorRemove = false;

        bAutoDoc = false;
        bEnableCornerScan = false;
        sSpecial.nPageCount = 0;
        bMultiFeedErrorSupport = false;
        mIsSkewAdjusted = false;
        mIsAdf = false;
        mIsA6ScanEnable = false;
        mScanPaperSize = -1;
    }

    public void SetScanCmdParam(ScanSettingInfo info) {
        // Any exception from a getter is swallowed. Fields assigned before it keep their new
        // values, and the rest keep their old ones.
        try {

            // Scan types 0, 1 and 2 set the resolution, color type and compression. Any other type
            // leaves those fields unchanged.
            if (info.getScanType() == 0) { // PHOTO Scan 		// Color
                wResoX = 300;
                wResoY = 300;
                wScanType = 1;	// Color
                nBrightns = 50;
                nContrast = 50;

                nCompType = 3;		// JPEG
                nJpegParam = 1;		// medium
            } else if (info.getScanType() == 1) { // IMAGE Scan 		// Color
                wResoX = 100;
                wResoY = 100;
                wScanType = 1;	// Color
                nBrightns = 50;
                nContrast = 50;

                nCompType = 3;		// JPEG
                nJpegParam = 1;		// medium
            } else if (info.getScanType() == 2) { // OCR Scan 		// Gray
                wResoX = 100;
                wResoY = 100;
                wScanType = 0;	// Gray
                nBrightns = 50;
                nContrast = 50;

                nCompType = 1;		// OCR
                nJpegParam = 0;
            }
            // The flags below are copied whatever the scan type is.
            bAutoDoc = info.getEnableAutoScan();
            bEnableCornerScan = info.getEnableCornerScan();
            nCornerType = info.getCornerType();

            // The inch values are truncated to whole inches, so 11.69 becomes 11. Only bottom and
            // right are set here.
            sScanArea.bottom = (int) info.getScanPaperHeightInch();
            sScanArea.right = (int) info.getScanPaperWidthInch();


            // The background-removal flag takes the same value as the corner-scan flag.
            bgColorRemove = info.getEnableCornerScan();
            bMultiFeedErrorSupport = info.getMultiFeedErrorSupport();
            mIsSkewAdjusted = info.getIsScanSkewAdjustSupported();

            mIsA6ScanEnable = info.getIsADFSxA6ScanEnable();
            // Stores the paper size code as given; -1 is the value InitialScanCmdParam uses.
            mScanPaperSize = info.getScanPaperSize();

        } catch (Exception e) {

        }

    }
}
