/*
 * Turns a local PDF into a page image through a chain of server phases: get a file id, upload, get
 * the page count, start a conversion, then download the converted page. Each handler in
 * mAutomatonMatrix runs one phase and returns the next phase number, and getImage loops over them
 * with bounded retries. The starting phase comes from the FileInfo, so a file that already has an
 * id and page count skips straight to conversion. getCapability and checkCapability separately
 * read the server's limits and test the PDF size against them. The upload listener fires at most
 * once per session.
 */
package com.obvovan.mfc.brprint.cloudprint;

import com.obvovan.mfc.brprint.Logger;

import java.io.File;

class SessionControl extends CommandControl {

    private static final String TAG = "CloudPdfConvert";
    /**
     * Handlers return these values; PH_COMPLETE and PH_ERROR have no handler, so reaching either
     * ends the loop in getImage.
     */
    private static final int PH_GET_FILEID = 0;
    private static final int PH_UPLOAD = 1;
    private static final int PH_GET_PAGECOUNT = 2;
    private static final int PH_CONVERT = 3;
    private static final int PH_GET_CONVERTDATA = 4;
    private static final int PH_COMPLETE = 5;
    private static final int PH_ERROR = -1;
    private static final int LEFTTIME_MAX = 30;

    /**
     * Replaced by the constructor argument.
     */
    private SessionControl$FileInfo mFileInfo = new SessionControl$FileInfo();

    // Phase handlers, indexed by the PH_* value they handle.
    SessionControl$AutomatonFunctionBase[] mAutomatonMatrix;
    /**
     * Shared with the handlers, which return it unchanged to ask for another try of the same
     * phase.
     */
    int mCurPhase = PH_ERROR;
    private SessionControl$UploadedEventListener mOneShotEventUploaded = null;

    /**
     * Both stay -1 until getCapability succeeds.
     */
    private int mCapMaxSizeKB = -1;
    private int mCapMaxPage = -1;

    SessionControl(SessionControl$FileInfo info, SessionControl$UploadedEventListener listener) {
        // Array order must match the PH_* values 0 to 4, because getImageByPhase indexes the array
        // by mCurPhase.
        this.mAutomatonMatrix = new SessionControl$AutomatonFunctionBase[] {
                new SessionControl$PhGetFieldId(this),
                new SessionControl$PhUpload(this),
                new SessionControl$PhGetPageCount(this),
                new SessionControl$PhConvert(this),
                new SessionControl$PhGetConvertData(this)
        };

        mFileInfo = info;
        // Mutates the caller's info: it keeps mId and mTotalPage but drops any conversion, so a
        // known file resumes at PH_CONVERT.
        mFileInfo.mUndeterminedId = null;
        mFileInfo.mConvertInfo = null;
        mOneShotEventUploaded = listener;

    }

    /**
     * Calls the current handler up to 5 times (15 in PH_GET_CONVERTDATA) and stops at the first
     * result that differs from mCurPhase; when every try keeps the phase, it returns mCurPhase.
     */
    private int getImageByPhase(File outImgFile, int outImgPage) throws InterruptedException {

        int loops = 5;
        if(mCurPhase == PH_GET_CONVERTDATA) {
            loops = 15;
        }
        for(int i=0; i<loops; i++){
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            int next = mAutomatonMatrix[mCurPhase].function(mFileInfo, outImgFile, outImgPage);
            if (next != mCurPhase) {
                return next;
            }
        }

        return mCurPhase;
    }

    /**
     * E.g. id "abc", 3 pages and no convert id gives PH_CONVERT; a missing id or a negative page
     * count restarts at PH_GET_FILEID.
     */
    private int getPhaseByFileInfo(SessionControl$FileInfo file) {
        if (file == null) {
            return PH_ERROR;
        }

        if (!file.isExistId()) {
            return PH_GET_FILEID;
        }

        if (file.getTotalPage() < 0) {
            return PH_GET_FILEID;
        }

        if (!file.getConvertInfo().isExistId()) {
            return PH_CONVERT;
        }

        return PH_GET_CONVERTDATA;
    }

    private boolean isInPhaseRange(int phase) {
        return phase >= 0 && phase < mAutomatonMatrix.length;
    }

    /**
     * The listener is cleared only after onUploaded returns, so later calls do nothing.
     */
    final void oneShotEventUploaded(final int rc) {
        if (mOneShotEventUploaded == null) { return; }

        mOneShotEventUploaded.onUploaded(rc, this);
        mOneShotEventUploaded = null;
    }

    /**
     * A non-positive sec falls back to 4 s; e.g. sec 12 sleeps 12000 ms.
     */
    final void safeSleep(int sec) throws InterruptedException {
        int WAIT_MILLIS = 4*1000;
        if (sec > 0) {
            WAIT_MILLIS = sec * 1000;
        }

        Logger.d(TAG, "safeSleep " + WAIT_MILLIS);
        Thread.sleep(WAIT_MILLIS);
    }

    void cancelProcess() {
        if (mFileInfo == null) {
            return;
        }
        if (!mFileInfo.getConvertInfo().isExistId()) {
            return;
        }

        String id = mFileInfo.getConvertInfo().getId();
        // Cleared before the command is sent, so even if cancelling fails the next getImage starts
        // a fresh conversion.
        mFileInfo.mConvertInfo = null;
        try {
            cmdCancelProcess(id); // result ignoring.
        } catch (OutOfMemoryError oom){
            Logger.w(TAG, String.format("cancelProcess(this.convertId=%s) OutOfMemoryError ignore.", id), oom);
        }
    }

    /**
     * Returns getCapability's code when it is not RC_OK, and 1 when the size limit is unknown, the
     * file is empty or missing, or the file is too large; e.g. maxSize 2048 gives a limit of
     * 2097152 bytes. The long cast keeps large KB values from overflowing int.
     */
    int checkCapability() throws InterruptedException {
        int check = getCapability();
        if (check != ServerControl.RC_OK) {
            return check;
        }

        if (mCapMaxSizeKB <= 0) {
            return 1;
        }

        long size = mFileInfo.mPdfFile.length();
        if (size <= 0) {
            return 1;
        }

        if (size <= (long)mCapMaxSizeKB * 1024) {
            return ServerControl.RC_OK;
        }

        return 1;
    }

    int getCapMaxPageValue() {
        return mCapMaxPage;
    }

    int getCapMaxSizeKBValue() {
        return mCapMaxSizeKB;
    }

    /**
     * Retries up to 5 times only while the result is negative; a positive server code stops at
     * once but leaves both limits at -1.
     */
    int getCapability() throws InterruptedException {
        int ret = ServerControl.RC_UNKNOWN;
        mCapMaxPage = -1;
        mCapMaxSizeKB = -1;

        for (int i=0; i<5; i++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            ret = cmdGetCapability();
            if (ret >= ServerControl.RC_OK) {
                break;
            }
        }

        if (ret == ServerControl.RC_OK) {
            mCapMaxPage = mServer.getInt("pageCount");
            mCapMaxSizeKB = mServer.getInt("maxSize");
        }

        return ret;
    }

    SessionControl$FileInfo getFileInfo() {
        return mFileInfo;
    }

    int getImage(File outImgFile, int outImgPage) throws InterruptedException {
        mCurPhase = getPhaseByFileInfo(mFileInfo);
        // Starting at PH_CONVERT or later means the upload already happened, so the listener is
        // told RC_OK.
        if (mCurPhase >= PH_CONVERT) {
            oneShotEventUploaded(ServerControl.RC_OK);
        }

        int hop = 0;
        boolean retryOver = false;
        // Allows at most 12 phase changes; the loop also ends when a handler stays in its phase
        // through every try, or when the phase leaves 0 to 4.
        while (hop < 12 && isInPhaseRange(mCurPhase)) {
            int next = getImageByPhase(outImgFile, outImgPage);

            if (next == mCurPhase) {
                retryOver = true;
                Logger.w(TAG, String.format("getImage(phase=%d) retry over %d", mCurPhase, hop));
                break;
            }

            mCurPhase = next;
            hop++;
        }

        if (mCurPhase == PH_COMPLETE) {
            return ServerControl.RC_OK;
        }

        // Unless the run ended by exhausting retries, the id is dropped so the next call starts
        // again from PH_GET_FILEID.
        if (!retryOver) {
            mFileInfo.mId = null;
        }

        if (hop >= 12) {
            Logger.w(TAG, String.format("getImage() hop over %d", hop));
        }

        // Reports the last server status, or RC_UNKNOWN when that status was RC_OK.
        int error = ServerControl.RC_UNKNOWN;
        if (mServer.getStatus() != ServerControl.RC_OK) {
            error = mServer.getStatus();
        }
        oneShotEventUploaded(error);
        return error;
    }

    File getPdfFile() {
        return mFileInfo.mPdfFile;
    }
}
