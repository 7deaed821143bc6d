/*
 * Exception carrying a KB size limit, a page limit and the file size, from which it decides
 * whether the failure was over size or over pages.
 */
package com.obvovan.mfc.brprint.officeprint.model;

public class CloudOutOfSizeException extends Exception {


    private static final long serialVersionUID = 1L;

    final private int mCapMaxSizeKB;
    final private int mCapMaxPage;
    final private long mFileSize;
    final private long KBTOB = 1024;

    CloudOutOfSizeException(int maxSize, int maxPage, long fileSize) {
        this.mCapMaxSizeKB = maxSize;
        this.mCapMaxPage = maxPage;
        this.mFileSize = fileSize;
    }

    public int getCapMaxPageValue() {
        return this.mCapMaxPage;
    }

    /**
     * Converts a positive KB limit to bytes, so 2048 becomes 2097152; zero or a negative limit is
     * returned unchanged.
     */
    public long getCapMaxSizeValue() {
        return this.mCapMaxSizeKB > 0 ? this.mCapMaxSizeKB * KBTOB : this.mCapMaxSizeKB;
    }

    public boolean isOutOfPageError() {
        return !(isOutOfSizeError());
    }

    /**
     * Counts as a size error whenever the limit or the file size is zero or less. Otherwise it
     * compares bytes: a 100 KB limit is 102400 bytes, so a 150000-byte file gives true.
     */
    public boolean isOutOfSizeError() {
        if (this.mCapMaxSizeKB <= 0) {
            return true;
        }

        if (this.mFileSize <= 0) {
            return true;
        }

        return this.mCapMaxSizeKB * KBTOB < this.mFileSize;
    }

}
