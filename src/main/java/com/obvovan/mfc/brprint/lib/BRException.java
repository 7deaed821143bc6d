package com.obvovan.mfc.brprint.lib;

/**
 * A scan failure: the ScanLib.ScanError ordinal and its message key.
 */
public class BRException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int mErrorCode;

    public BRException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
