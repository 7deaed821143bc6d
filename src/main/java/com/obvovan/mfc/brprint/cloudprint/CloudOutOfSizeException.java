/*
 * Carries the server's size cap in KB, its page cap, and the file's byte size, and decides from
 * them which limit the upload broke. It reports a size error whenever the cap or the file size is
 * non-positive or the file exceeds the cap; in every other case it reports a page error.
 */
package com.obvovan.mfc.brprint.cloudprint;

/**
 * Uploadに際してRC_OUTOFSIZE or RC_SVR_OUTOFPAGEが発生した際に、その理由を格納する例外
 *
 */
public class CloudOutOfSizeException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Converts KB to bytes. Being long, it makes the product long and avoids int overflow.
     */
    private final long KBTOB = 1024;
    private final int mCapMaxSizeKB;
    private final int mCapMaxPage;
    private final long mFileSize;

    /**
     * Package-private, so only the cloudprint package creates it.
     */
    CloudOutOfSizeException(final int capMaxSizeKB, final int capMaxPage, final long fileSize) {
        super();
        mCapMaxSizeKB = capMaxSizeKB;
        mCapMaxPage = capMaxPage;
        mFileSize = fileSize;
    }

    public boolean isOutOfSizeError() {
        if (mCapMaxSizeKB <= 0) {
            return true;
        }
        if (mFileSize <=0) {
            return true;
        }
        // A 2048 KB cap is 2,097,152 bytes, so a 3,000,000-byte file gives a size error and a
        // 1,000,000-byte file falls through to a page error.
        return (KBTOB * mCapMaxSizeKB < mFileSize);
    }

    public boolean isOutOfPageError() {
        // Defined as the exact complement, so exactly one of the two checks is true for any
        // instance.
        return !isOutOfSizeError();
    }

    public int getCapMaxPageValue() {
        return mCapMaxPage;
    }

    public long getCapMaxSizeValue() {
        // A non-positive cap is returned unchanged, so -1 stays -1 rather than becoming -1024.
        return (mCapMaxSizeKB > 0) ? (KBTOB * mCapMaxSizeKB) : mCapMaxSizeKB;
    }
}
