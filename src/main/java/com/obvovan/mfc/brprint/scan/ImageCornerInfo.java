/*
 * Plain holder for the x and y coordinates of four image corners: left top, left bottom, right top
 * and right bottom. Every coordinate starts at 0. The accessors are package-private, so only code
 * in this package can read or change a corner. Each setter overwrites its single value without
 * checking it, and each getter returns what was last set, or 0.
 */
package com.obvovan.mfc.brprint.scan;

public class ImageCornerInfo {
    int mnLeftBottomX = 0;
    int mnLeftBottomY = 0;
    int mnLeftTopX = 0;
    int mnLeftTopY = 0;
    int mnRightBottomX = 0;
    int mnRightBottomY = 0;
    int mnRightTopX = 0;
    int mnRightTopY = 0;

    public ImageCornerInfo() {
        this.mnLeftTopX = 0;
        this.mnLeftTopY = 0;
        this.mnLeftBottomX = 0;
        this.mnLeftBottomY = 0;
        this.mnRightTopX = 0;
        this.mnRightTopY = 0;
        this.mnRightBottomX = 0;
        this.mnRightBottomY = 0;
    }

    void setLeftTopX(int value) {
        this.mnLeftTopX = value;
    }

    void setLeftTopY(int value) {
        this.mnLeftTopY = value;
    }

    void setLeftBottomX(int value) {
        this.mnLeftBottomX = value;
    }

    void setLeftBottomY(int value) {
        this.mnLeftBottomY = value;
    }

    void setRightTopX(int value) {
        this.mnRightTopX = value;
    }

    void setRightTopY(int value) {
        this.mnRightTopY = value;
    }

    void setRightBottomX(int value) {
        this.mnRightBottomX = value;
    }

    void setRightBottomY(int value) {
        this.mnRightBottomY = value;
    }

    int getLeftTopX() {
        return this.mnLeftTopX;
    }

    int getLeftTopY() {
        return this.mnLeftTopY;
    }

    int getLeftBottomX() {
        return this.mnLeftBottomX;
    }

    int getLeftBottomY() {
        return this.mnLeftBottomY;
    }

    int getRightTopX() {
        return this.mnRightTopX;
    }

    int getRightTopY() {
        return this.mnRightTopY;
    }

    int getRightBottomX() {
        return this.mnRightBottomX;
    }

    int getRightBottomY() {
        return this.mnRightBottomY;
    }
}
