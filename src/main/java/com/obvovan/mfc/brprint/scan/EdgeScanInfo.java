/*
 * Plain holder for auto-crop edge-scan resolution and scan type.
 */
package com.obvovan.mfc.brprint.scan;

public class EdgeScanInfo {
    short wResoX;
    short wResoY;
    short wScanType;
}
