/*
 * Keeps per-output-page bookkeeping for CloudOfficePreview: a creation state (none, print image
 * only, complete or error), a layout result (none, done, or sources missing) and a print-out flag.
 * The setters and getters take absolute page numbers and subtract the owner's current mFromPage,
 * so results depend on that field at call time. Out-of-range setters do nothing and out-of-range
 * getters return error values. The list methods instead scan raw indexes 0..mPageNum-1 and return
 * null when nothing matches.
 */
package com.obvovan.mfc.brprint.officeprint.model;

class PrintPageState {

    private final static int PRINT_PAGE_STATE_NONE = 0;
    private final static int PRINT_PAGE_STATE_PRINT_ONLY = 1;
    private final static int PRINT_PAGE_STATE_COMPLETE = 2;
    private final static int PRINT_PAGE_STATE_ERROR = 3;
    private final static int LAYOUT_STATE_NONE = 0;
    private final static int LAYOUT_STATE_DONE = 1;
    private final static int LAYOUT_STATE_ERROR = 2;
    private int[] mState;
    private int[] mLayout;
    private int mPageNum;
    private boolean[] mPrintOut;

    /**
     * Owner whose mFromPage offsets every page number passed to the per-page accessors.
     */
    final CloudOfficePreview preview;

    public PrintPageState(CloudOfficePreview preview, int page){
        this.preview = preview;
        setPageNum(page);
    }

    /**
     * Discards all earlier state. A count of zero or less leaves the arrays null, and otherwise
     * every page starts printable, with no state and no layout.
     */
    public void setPageNum(int page){
        mPageNum = 0;
        mPrintOut = null;
        mState = null;
        mLayout = null;

        mPageNum = page;
        if (mPageNum > 0) {
            mPrintOut = new boolean[mPageNum];
            mState = new int[mPageNum];
            mLayout = new int[mPageNum];
            for (int i = 0; i < mPageNum; i++) {
                // Pages default to printable so the worker builds all of them until setPrintOut
                // turns some off.
                mPrintOut[i] = true;
                mState[i] = PRINT_PAGE_STATE_NONE;
                mLayout[i] = LAYOUT_STATE_NONE;
            }
        }
    }

    public void setPrintOut(int pageno, boolean printout) {
        if (pageno - preview.mFromPage < 0 || pageno - preview.mFromPage >= mPrintOut.length) {
            return;
        }
        mPrintOut[pageno - preview.mFromPage] = printout;
    }

    /**
     * Page numbers are absolute; the arrays are indexed relative to mFromPage.
     */
    public void setState(int pageno, int state) {
        if (pageno - preview.mFromPage < 0 || pageno - preview.mFromPage >= mState.length) {
            return;
        }
        mState[pageno - preview.mFromPage] = state;
    }

    public void setLayout(int pageno, int layout) {
        if (pageno - preview.mFromPage < 0 || pageno - preview.mFromPage >= mLayout.length) {
            return;
        }
        mLayout[pageno - preview.mFromPage] = layout;
    }

    /**
     * Out of range returns LAYOUT_STATE_ERROR, which CloudOfficePreview then reports as a warning
     * or tags with -201.
     */
    public int getLayout(int pageno) {
        if (pageno - preview.mFromPage < 0 || pageno - preview.mFromPage >= mLayout.length) {
            return LAYOUT_STATE_ERROR;
        }
        return mLayout[pageno - preview.mFromPage];
    }

    /**
     * Out of range returns the error state. For example, with mFromPage 5 and 3 pages, page 4 maps
     * to -1 and reads as error.
     */
    public int getState(int pageno) {
        if (pageno - preview.mFromPage < 0 || pageno - preview.mFromPage >= mState.length) {
            return PRINT_PAGE_STATE_ERROR;
        }
        return mState[pageno - preview.mFromPage];
    }

    public boolean getPrintOut(int pageno) {
        if (pageno - preview.mFromPage < 0 || pageno - preview.mFromPage >= mPrintOut.length) {
            return false;
        }

        return mPrintOut[pageno - preview.mFromPage];
    }

    public int getPageNum() {
        return mPageNum;
    }

    /**
     * Counts both success and error as created, so an out-of-range page never blocks completion.
     */
    public boolean isCreatedImage(int pageno){
        return (getState(pageno) == PRINT_PAGE_STATE_COMPLETE
                || getState(pageno) == PRINT_PAGE_STATE_ERROR);
    }

    /**
     * A page is needed only when it is printable and neither complete nor in error; out-of-range
     * pages are never needed.
     */
    public boolean needCreateImage(int pageno){
        return (getPrintOut(pageno) && getState(pageno) != PRINT_PAGE_STATE_COMPLETE
                && getState(pageno) != PRINT_PAGE_STATE_ERROR);
    }

    /**
     * Each list method fills a buffer of mPageNum entries and copies out the matches. For example,
     * states [2,3,2] with layouts [1,2,2] give errors [1], warnings [2], succeeded [0] and done
     * [0,1,2].
     */
    public int[] getErrorImages() {
        int retBuf[] = new int[mPageNum];
        int wkPoint = 0;

        for (int i = 0; i < mPageNum; i++) {
            if (mState[i] == PRINT_PAGE_STATE_ERROR) {
                retBuf[wkPoint++] = i;
            }
        }
        if (wkPoint == 0) {
            return null;
        }
        int retList[] = new int[wkPoint];
        for (int i = 0; i < wkPoint; i++) {
            retList[i] = retBuf[i];
        }
        return retList;
    }

    public int[] getWarningImages() {
        int retBuf[] = new int[mPageNum];
        int wkPoint = 0;

        for (int i = 0; i < mPageNum; i++) {
            // A warning is a page that finished with some source pages missing.
            if (mState[i] == PRINT_PAGE_STATE_COMPLETE && mLayout[i] == LAYOUT_STATE_ERROR) {
                retBuf[wkPoint++] = i;
            }
        }
        if (wkPoint == 0) {
            return null;
        }
        int retList[] = new int[wkPoint];
        for (int i = 0; i < wkPoint; i++) {
            retList[i] = retBuf[i];
        }
        return retList;
    }

    public int[] getErrorOrWarningImages() {
        int retBuf[] = new int[mPageNum];
        int wkPoint = 0;

        for (int i = 0; i < mPageNum; i++) {
            // Combines the error and warning rules in a single pass.
            if (mState[i] == PRINT_PAGE_STATE_ERROR
                    || (mState[i] == PRINT_PAGE_STATE_COMPLETE && mLayout[i] == LAYOUT_STATE_ERROR)) {
                retBuf[wkPoint++] = i;
            }
        }
        if (wkPoint == 0) {
            return null;
        }
        int retList[] = new int[wkPoint];
        for (int i = 0; i < wkPoint; i++) {
            retList[i] = retBuf[i];
        }
        return retList;
    }

    public int[] getSuccededImages() {
        int retBuf[] = new int[mPageNum];
        int wkPoint = 0;

        for (int i = 0; i < mPageNum; i++) {
            if (mState[i] == PRINT_PAGE_STATE_COMPLETE && mLayout[i] == LAYOUT_STATE_DONE) {
                retBuf[wkPoint++] = i;
            }
        }
        if (wkPoint == 0) {
            return null;
        }
        int retList[] = new int[wkPoint];
        for (int i = 0; i < wkPoint; i++) {
            retList[i] = retBuf[i];
        }
        return retList;
    }

    public int[] getDoneImages() {
        int retBuf[] = new int[mPageNum];
        int wkPoint = 0;

        for (int i = 0; i < mPageNum; i++) {
            if (mState[i] == PRINT_PAGE_STATE_COMPLETE || mState[i] == PRINT_PAGE_STATE_ERROR) {
                retBuf[wkPoint++] = i;
            }
        }
        if (wkPoint == 0) {
            return null;
        }
        int retList[] = new int[wkPoint];
        for (int i = 0; i < wkPoint; i++) {
            retList[i] = retBuf[i];
        }
        return retList;
    }
}
