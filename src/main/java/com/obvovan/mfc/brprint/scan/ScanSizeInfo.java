/*
 * Holds a scan area as two corner points, (X1,Y1) and (X2,Y2), plus X and Y resolutions, with
 * package-private getters and setters. initScanSizeInfo zeroes every field except lXSize. GetXSize
 * gives the straight-line distance between the corners after dividing all four coordinates by
 * wResoX.
 */
package com.obvovan.mfc.brprint.scan;

public class ScanSizeInfo {
    short wResoX;
    short wResoY;
    long lScanX1;
    long lScanY1;
    long lScanX2;
    long lScanY2;
    long lXSize;

    short GetResoX() {
        return this.wResoX;
    }

    short GetResoY() {
        return this.wResoY;
    }

    long GetScanX1() {
        return this.lScanX1;
    }

    long GetScanX2() {
        return this.lScanX2;
    }

    long GetScanY1() {
        return this.lScanY1;
    }

    long GetScanY2() {
        return this.lScanY2;
    }

    /**
     * Example: X1=0, Y1=0, X2=300, Y2=400 and wResoX=100 give sqrt(3*3+4*4)=5. A wResoX of 0 gives
     * NaN rather than an exception, because the division is done in double.
     */
    double GetXSize() {
        return Math.sqrt(((double)this.lScanX2 / (double)this.wResoX - (double)this.lScanX1 / (double)this.wResoX) * ((double)this.lScanX2 / (double)this.wResoX - (double)this.lScanX1 / (double)this.wResoX) + ((double)this.lScanY2 / (double)this.wResoX - (double)this.lScanY1 / (double)this.wResoX) * ((double)this.lScanY2 / (double)this.wResoX - (double)this.lScanY1 / (double)this.wResoX));
    }

    void SetResoX(short wResoX) {
        this.wResoX = wResoX;
    }

    void SetResoY(short wResoY) {
        this.wResoY = wResoY;
    }

    void SetScanX1(long lScanX1) {
        this.lScanX1 = lScanX1;
    }

    void SetScanX2(long lScanX2) {
        this.lScanX2 = lScanX2;
    }

    void SetScanY1(long lScanY1) {
        this.lScanY1 = lScanY1;
    }

    void SetScanY2(long lScanY2) {
        this.lScanY2 = lScanY2;
    }

    void initScanSizeInfo() {
        this.wResoX = 0;
        this.wResoY = 0;
        this.lScanX1 = 0L;
        this.lScanY1 = 0L;
        this.lScanX2 = 0L;
        this.lScanY2 = 0L;
    }
}
