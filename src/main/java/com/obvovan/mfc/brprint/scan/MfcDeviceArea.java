/*
 * Scan-area geometry. Each Rect starts empty and may later be replaced by shared static Rects.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

public class MfcDeviceArea {
    long lDevMinWidth;
    short wDocRegist;
    Rect sMaxDocSize = new Rect();
    Rect sMaxScanArea = new Rect();
    Rect sScanAreaOrg = new Rect();
    Rect sMarginSize = new Rect();
}
