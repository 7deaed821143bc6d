/*
 * Plain holder for scan limits, resolution and source, with package-private fields and no
 * behavior.
 */
package com.obvovan.mfc.brprint.scan;

public class DevScanInfo {
    long lMaxScanHeight;
    long lMaxScanPixels;
    long lMaxScanRaster;
    long lMaxScanWidth;
    short wResoX;
    short wResoY;
    short wScanSource;
}
