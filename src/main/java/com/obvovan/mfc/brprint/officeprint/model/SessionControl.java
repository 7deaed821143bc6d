package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.Logger;

import org.json.JSONObject;

import java.io.File;
import java.util.EventListener;
import java.util.List;

/**
 * To execute by phase to manage the session.
 *
 *
 *
 **/
class SessionControl extends CommandControl {

    /**
     * The control for FileInfo
     */
    final private FileInfo mFileInfo = new FileInfo(this);

    /**
     * The Phase values.
     */
    static private final int PH_GET_FILEID = 0;
    static private final int PH_UPLOAD = 1;
    static private final int PH_ANALYZE = 2;
    static private final int PH_CONVERT = 3;
    static private final int PH_GET_CONVERTDATA = 4;
    static private final int PH_COMPLETE = 5;
    /**
     * A value to specify error, break to process.
     */
    static private final int PH_ERROR = -1;
    /**
     * The current phase
     */
    int mCurPhase = PH_ERROR;

    /**
     * It is a listener of object and process that has mental relations.
     */
    SessionControlListener mListener = null;

    /**
     * Maximum capacity of the server.
     */
    private int mCapMaxSizeKB = -1;
    /**
     * Maximum page of the server.
     */
    private int mCapMaxPage = -1;

    /**
     * Excel Setting : The first page in the selected sheet. (Default:0)
     */
    int mFromPageForSheet = 0;

    /**
     * Excel Setting : The last page in the selected sheet. (Default:-1)
     */
    int mToPageForSheet = -1;

    /**
     * Excel Setting : The selected sheet No. (Default:-1)
     */
    int mSheetNo = -1;

    /**
     * Excel Setting : the selected sheet name.
     */
    private String mSheetName = null;

    /**
     * Use default from and to page for sheet.
     */
    boolean isUseDefaultFromAndToPage = false;

    /**
     * OneShot caller more than once is not invited
     */
    public boolean oneshotupload = false;

    /**
     * The Phase destination function list
     */
    AutomatonFunctionBase mAutomatonMatrix[] = {
            new PhGetFieldId(this),
            new PhUpload(this),
            new PhAnalyze(this),
            new PhConvert(this),
            new PhGetConvertData(this),
    };

    /**
     * The ConvertSetting
     */
    final CloudOfficeConvert.ConvertSetting mSetting;

    /**
     * Constructor
     *
     * @param setting the private setting valiable for library converter only.
     */
    SessionControl(CloudOfficeConvert.ConvertSetting setting, SessionControlListener listener) {
        // The file ID from the setting lets a session skip get-ID and upload. A null or empty ID
        // starts from PH_GET_FILEID.
        mSetting = setting;
        mFileInfo.mId = setting.getFileId();
        mFileInfo.mUndeterminedId = null;
        mFileInfo.mConvertInfo = null;

        mListener = listener;
    }

    /**
     * Business logic specified phase.
     *
     * @param outFile the out file
     * @param page    the page
     * @return the image by phase
     * @throws InterruptedException the interrupted exception
     */
    private int getImageByPhase(File outFile, int page) throws InterruptedException {
        int nextPhase = mCurPhase;
        for (int i = 0; i < 24; ++i) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // Each phase runs up to 24 times until it returns a different phase. A phase that
            // keeps returning mCurPhase, for example on status -7 or a busy reply of 1000, is
            // retried here instead of counting as a hop in getImage.
            nextPhase = mAutomatonMatrix[mCurPhase].function(mFileInfo, outFile, page);
            if (nextPhase != mCurPhase) {
                break;
            }
        }
        return nextPhase;
    }

    /**
     * Gets the phase from FileInfo.
     *
     * @param fileInfo the file info
     * @return the initial phase by fileID
     */
    private int getPhaseByFileInfo(FileInfo fileInfo) {
        if (fileInfo == null) {
            return PH_ERROR;
        }
        if (!fileInfo.isExistId()) {
            return PH_GET_FILEID;
        }

        if (!fileInfo.getConvertInfo().isExistId()) {
            return PH_CONVERT;
        }

        return PH_GET_CONVERTDATA;
    }

    /**
     * Checks if is valid image phase range.
     *
     * @param phase the phase
     * @return true, if is in phase range
     */
    private boolean isInPhaseRange(int phase) {
        return phase >= 0 && phase < mAutomatonMatrix.length;
    }

    /**
     * A value specifying the OneShotCall.
     */
    final void oneShotEventUploaded(int uploadResultCode) {
        // onUploaded fires at most once per SessionControl. Either the success path in PhAnalyze
        // or the failure path in getImage consumes it.
        if (mListener != null && !oneshotupload) {
            oneshotupload = true;
            mListener.onUploaded(uploadResultCode, this);
        }
    }

    /**
     * Sleep of the specified number of seconds only
     *
     * @param leftSecond Number of seconds of sleep.
     *                   If type less than the communication is ended, sleep 4 seconds.
     * @throws InterruptedException the interrupted exception
     */
    final void safeSleep(float leftSecond) throws InterruptedException {
        // Zero, a negative value or a missing leftTime falls back to 4 s. For example, 1.5 gives
        // 1500 ms, and 0.0004 truncates to a 0 ms sleep.
        int millisecond = leftSecond > 0 ? (int) (leftSecond * 1000) : 4000;
        Logger.d("CloudOfficeConvert", "safeSleep " + millisecond);
        Thread.sleep(millisecond);
    }

    /**
     * Cancel processing.
     */
    void cancelProcess() {
        if (mFileInfo == null) {
            return;
        }
        // getConvertInfo never returns null. Without a convert ID there is nothing to cancel on
        // the server.
        if (!mFileInfo.getConvertInfo().isExistId()) {
            return;
        }
        final String cnvId = mFileInfo.getConvertInfo().getId();
        // Only once to process
        mFileInfo.mConvertInfo = null;
        try {
            cmdCancelProcess(cnvId);
        } catch (OutOfMemoryError e) {
            Logger.w("CloudOfficeConvert", String.format("cancelProcess(this.convertId=%s) OutOfMemoryError ignore.", cnvId), e);
        }
    }

    /**
     * Checks the file and supported-server capability.
     *
     * @return Status code
     * @throws InterruptedException the interrupted exception
     */
    int checkCapability() throws InterruptedException {
        final int ret = getCapability();
        if (ret != 0) {
            return ret;
        }
        // A missing or non-positive size limit, including a MIME type with no key, is treated the
        // same as a file that is too large (2004).
        if (mCapMaxSizeKB <= 0) {
            return 2004;
        }

        long fileSize = this.mSetting.getOfficeFile().length();
        // An empty file, or one File.length reports as 0 because it is missing, gives status 3001.
        if (fileSize <= 0) {
            return 3001;
        }
        // The limit is in KB. 1024L keeps the product in long, so a large KB value cannot overflow
        // int. For example, 5120 KB allows 5242880 bytes.
        if (fileSize > mCapMaxSizeKB * 1024L) {
            return 2004;
        }
        return 0;
    }

    /**
     * Gets the max page value from the capability.
     *
     * @return the cap max page value
     */
    int getCapMaxPageValue() {
        return mCapMaxPage;
    }

    /**
     * Gets the max size(KB) value from the capability.
     *
     * @return the cap max size kb value
     */
    int getCapMaxSizeKBValue() {
        return mCapMaxSizeKB;
    }

    /**
     * Gets the capability.
     * <p>
     * Get detailed information by {@link #getCapMaxSizeKBValue()} Get(capPagesValue) and {@link #getCapMaxPageValue()}.
     *
     * @return Status code
     * @throws InterruptedException the interrupted exception
     */
    int getCapability() throws InterruptedException {
        // The limits are reset first, so a failed call never leaves values from an earlier
        // success.
        mCapMaxSizeKB = mCapMaxPage = -1;
        int status = -1;
        // Repeated in case NET_BUSY
        for (int i = 0; i < 24; ++i) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            status = cmdGetCapability();
            // Status 1000 means the server is busy. The wait time comes from the reply's leftTime,
            // and the request is retried up to 24 times in all.
            if (status == 1000) {
                // pause
                final float leftTime = mServer.getFloat("leftTime");
                safeSleep(leftTime);
            } else if (status >= 0) {
                break;
            }
        }
        if (status == 0) {
            // Set the cap value
            final String keyMaxPage = (String) MIME2JSON_MAXPAGE.get(mSetting.getMimeType());
            final String keyMaxSize = (String) MIME2JSON_MAXSIZE.get(mSetting.getMimeType());
            mCapMaxPage = keyMaxPage != null ? mServer.getInt(keyMaxPage) : -1;
            mCapMaxSizeKB = keyMaxSize != null ? mServer.getInt(keyMaxSize) : -1;
        }
        return status;
    }

    /**
     * Gets the convert setting.
     *
     * @return the convert setting
     */
    CloudOfficeConvert.ConvertSetting getConvertSetting() {
        return mSetting;
    }

    /**
     * Specify the default next phase by the status code.
     *
     * @param fileInfo   the file info
     * @param statusCode Status code
     * @return Next phase(PH_XXX)
     * @throws InterruptedException the interrupted exception
     */
    int getDefaultNextPhase(FileInfo fileInfo, int statusCode) throws InterruptedException {
        switch (statusCode) {
            // -7 keeps the current phase, so the inner loop in getImageByPhase runs it again.
            case -7:
                // Repeat last phase
                return mCurPhase;
            case 1000:
                // Sleep and Repeat last phase
                final float leftTime = mServer.getFloat("leftTime");
                safeSleep(leftTime);
                return mCurPhase;
            case 2005:
            case 2006:
                // Initialize identifiers and do the same process internally
                fileInfo.mId = null;
                fileInfo.mUndeterminedId = null;
                return PH_GET_FILEID;
            default:
                // Quits processing
                break;
        }
        return PH_ERROR;
    }

    /**
     * Gets the internal file information.
     *
     * @return the file info
     */
    FileInfo getFileInfo() {
        return mFileInfo;
    }

    /**
     * CloudOfficeConvert execution request to a number of pages of conversion.
     *
     * @param outFile The out file
     * @param page    The page
     * @return Status code
     * @throws InterruptedException the interrupted exception
     */
    int getImage(File outFile, int page) throws InterruptedException {
        // Initializing
        int status = -1;
        // The start phase is taken from what the session already holds. With no file ID it starts
        // with PH_GET_FILEID. With a file ID but no convert ID it goes to PH_CONVERT, so the file
        // is not uploaded again. With both it goes straight to PH_GET_CONVERTDATA, so later pages
        // reuse the running conversion.
        mCurPhase = getPhaseByFileInfo(mFileInfo);
        boolean isRetryOver = false;
        int cnt = 0;
        final int EXEC_MAX = 12;
        // Malfunction determination and processing until complete.
        while (cnt < EXEC_MAX && isInPhaseRange(mCurPhase)) {
            int nextPhase = getImageByPhase(outFile, page);
            // The same phase coming back means all 24 inner retries ended without progress. The
            // file ID is then kept, so the next call can resume from it.
            if (nextPhase == mCurPhase) {
                // Malfunction finishes the processing
                Logger.w("CloudOfficeConvert", String.format("getImage(phase=%d) retry over %d", mCurPhase, cnt));
                isRetryOver = true;
                break;
            }
            mCurPhase = nextPhase;
            ++cnt;
        }

        // Success is reported only when the loop ended on PH_COMPLETE, which only PhGetConvertData
        // returns.
        if (mCurPhase == PH_COMPLETE) {
            return 0;
        }

        // On an error phase or after 12 hops, the file ID is dropped, so the next getImage call
        // starts again from PH_GET_FILEID.
        if (!isRetryOver) {
            // Malfunction initialization
            mFileInfo.mId = null;
        }
        if (cnt >= EXEC_MAX) {
            Logger.w("CloudOfficeConvert", String.format("getImage() hop over %d", cnt));
        }
        // A server status of 0 would read as success to the caller, so it is turned into -1 on a
        // failure path.
        status = (mServer.getStatus() != 0 ? mServer.getStatus() : -1);
        // The listener hears about a failed upload once, even if the failure came before PhAnalyze
        // could report.
        oneShotEventUploaded(status);
        return status;
    }

    /**
     * Gets the office file.
     *
     * @return the office file
     */
    File getOfficeFile() {
        return mSetting.getOfficeFile();
    }

    /**
     * Gets the specify page for a sheet.
     *
     * @see ExcelPrinterSetting
     */
    public int getFromPageForSheet() {
        return mFromPageForSheet;
    }

    /**
     * Gets the selected sheet No.
     *
     * @return the sheet no (-1:not set)
     * @see ExcelPrinterSetting
     */
    public int getSheetNo() {
        return mSheetNo;
    }

    /**
     * Gets the specify page for a sheet.
     *
     * @see ExcelPrinterSetting
     */
    public int getToPageForSheet() {
        return mToPageForSheet;
    }

    /**
     * Return desired effect when the excel setting has changed..
     *
     * @param newSetting New ConvertSetting.
     */
    public boolean isFromPageAndToPageFromExcelPrinterSettingListHasChanged(
            CloudOfficeConvert.ConvertSetting newSetting) {
        // This only applies when a sheet number is set (>= 0). Pages are counted across the whole
        // document. For example, with sheets of 3, 2 and 4 pages, the second sheet maps to pages
        // 3..4.
        if (mSheetNo >= 0 && newSetting != null) {
            final List<ExcelPrinterSetting> newExcelPrinterSettingList = newSetting.getExcelPrinterSettingList();
            if (newExcelPrinterSettingList == null) {
                return false;
            }
            int newFromPageForSheet = this.mFromPageForSheet; // Initial value
            int newToPageForSheet = this.mToPageForSheet; // Initial value
            int pageBottomOfWholeDoc = 0;
            for (int i = 0; i < newExcelPrinterSettingList.size(); i++) {
                ExcelPrinterSetting ps = newExcelPrinterSettingList.get(i);
                int pageCountInWhole = ps.PageCount;
                String pageNameInWhole = ps.SheetName;
                // Sheets are matched by mSheetName, not mSheetNo. With no name set, nothing
                // matches and the old range stays.
                final boolean isSameSheetName = mSheetName == null ? false : mSheetName.equals(pageNameInWhole);
                // A matching sheet with 0 pages is skipped, and its count still adds to the
                // running total.
                if (isSameSheetName && pageCountInWhole > 0) {
                    // Match the sheet name.
                    newFromPageForSheet = pageBottomOfWholeDoc;
                    newToPageForSheet = pageBottomOfWholeDoc + pageCountInWhole - 1;
                    break;
                }
                pageBottomOfWholeDoc += pageCountInWhole;
            }

            // Returns true only when the range really moved. An unmatched sheet keeps the previous
            // values and returns false.
            if (this.mFromPageForSheet != newFromPageForSheet
                    || this.mToPageForSheet != newToPageForSheet) {
                // Some of the change was fine.
                mFromPageForSheet = newFromPageForSheet;
                mToPageForSheet = newToPageForSheet;
                return true;
            }
        }
        return false;
    }

    /**
     * Specify the target page for a sheet.
     *
     * @param sheetNo        The sheet No( Knead it together with the Set in the server saved data, 0 officer starts.)
     * @param fromPageOfSign Set the reference destination page number as 0 origin.
     * @param toPageOfSign   Set the page number to SIGN position when working with the modified document as 0 origin.
     * @see ExcelPrinterSetting
     */
    public void setFromAndToPagesForSheet(int sheetNo, int fromPageOfSign, int toPageOfSign) {
        this.mSheetNo = sheetNo;
        this.mFromPageForSheet = fromPageOfSign;
        this.mToPageForSheet = toPageOfSign;
    }

    /**
     * Determine the use of the default value of the Excel setting to the Set value.
     *
     * @param isUseDefault true:use default setting of Excel, false:use optional page setting of Excel
     * @see ExcelPrinterSetting
     */
    public void setIsUseDefaultFromAndToPage(boolean isUseDefault) {
        this.isUseDefaultFromAndToPage = isUseDefault;

    }

    /**
     * Specify a sheet name.
     *
     * @param sheetName The sheet name.
     * @see ExcelPrinterSetting
     */
    public void setSheetName(String sheetName) {
        this.mSheetName = sheetName;
    }

    /**
     * Specify the Sheet No Excel printing.
     *
     * @param sheetNo The sheet No( Knead it together with the Set in the server saved data, 0 officer starts.)
     * @see ExcelPrinterSetting
     */
    public void setSheetNo(int sheetNo) {
        this.mSheetNo = sheetNo;
    }

    /**
     * The inner class : State transition and function to be executed for each condition
     *
     *
     *
     */
    static abstract class AutomatonFunctionBase {
        /**
         * State transition and function to be executed for Phase.
         * <p>Normal:Phase is changed.
         * <p>Abnormal:Phase is not changed.
         *
         * @param fileInfo Filelnfo
         * @param outFile  Output destination file.
         * @param page     Page of desired.
         * @return Following phase to run.
         * @throws InterruptedException the interrupted exception
         */
        abstract int function(FileInfo fileInfo, File outFile, int page) throws InterruptedException;
    }

    /**
     * Folder conversion information
     *
     *
     *
     */
    static class ConvertInfo extends InfoBase {
        /**
         * SessionControl
         */
        final SessionControl
                control;

        /**
         * The Convert starting No.
         */
        private int mFromPage = -1;
        /**
         * The Convert ending No.
         */
        int mToPage = -1;

        /**
         * Instantiates a new information.
         *
         * @param control
         */
        ConvertInfo(SessionControl control) {
            super(control);
            this.control = control;
        }

        /**
         * Instantiates a new information.
         *
         * @param control
         * @param id
         */
        ConvertInfo(SessionControl control, String id, int fromPage, int toPage) {
            super(control, id);
            this.control = control;
            mFromPage = fromPage;
            mToPage = toPage;
        }

        /**
         * Checks if specified pagecount is in range of converted pages.
         *
         * @param pg The pg
         * @return true, If in range
         */
        boolean isInRange(int pg) {
            // The bounds are inclusive. mToPage can be -1 until PhAnalyze fills it in, and while
            // it is, every page is out of range.
            if (pg < mFromPage) {
                return false;
            } else if (pg > mToPage) {
                return false;
            }
            return true;
        }
    }

    /**
     * ファイル情報
     * <p>
     *
     */
    static class FileInfo extends InfoBase {
        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * The Official file page total.
         */
        public int mTotalPage = -1;

        /**
         * Upload destination folder ID
         */
        protected String mUndeterminedId = null;
        /**
         * ConvertInfo
         */
        ConvertInfo mConvertInfo = null;

        /**
         * Instantiates a new file information.
         *
         * @param control
         */
        FileInfo(SessionControl control) {
            super(control);
            this.control = control;
        }

        /**
         * Gets the convert related information.
         *
         * @return the convert related information
         */
        ConvertInfo getConvertInfo() {
            // When there is no conversion, this returns a fresh empty ConvertInfo with no ID
            // instead of null. Changes to that object are not kept in the FileInfo.
            return mConvertInfo != null ? mConvertInfo : new ConvertInfo(control);
        }

        /**
         * 総ページ数を取得
         *
         * @return
         */
        int getTotalPage() {
            return mTotalPage;
        }
    }

    /**
     * ID情報
     * <p>
     *
     */
    static class InfoBase {
        /**
         * Universal folder id
         */
        protected String mId;

        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * Instantiates a new information.
         *
         * @param control
         */
        InfoBase(SessionControl control) {
            this.control = control;
            this.mId = null;
        }

        /**
         * Instantiates a new information.
         *
         * @param control
         * @param id
         */
        InfoBase(SessionControl control, String id) {
            this.control = control;
            // The first assignment is overwritten at once. mId ends up as the given id.
            this.mId = null;
            this.mId = id;
        }

        /**
         * Gets the id.
         *
         * @return the id
         */
        String getId() {
            return mId;
        }

        /**
         * ID is present?
         *
         * @return true/false
         */
        boolean isExistId() {
            return isExistId(mId);
        }

        /**
         * ID is present?
         *
         * @param id
         * @return true/false
         */
        boolean isExistId(String id) {
            // Both null and empty strings count as "no ID".
            if (id == null) {
                return false;
            } else if (id.length() <= 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Upload -> Analyze(fix)
     */
    static class PhAnalyze extends AutomatonFunctionBase {
        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * Constructor
         *
         * @param control the control
         */
        PhAnalyze(SessionControl control) {
            this.control = control;
        }

        @Override
        public int function(FileInfo fileInfo, File outFile, int page) throws InterruptedException {
            int statusCode;

            // Analyze Server processing
            statusCode = control.cmdAnalyze(fileInfo.getConvertInfo().getId());
            if (statusCode != 0) {
                return control.getDefaultNextPhase(fileInfo, statusCode);
            }

            // File Information
            fileInfo.mTotalPage = control.mServer.getInt("TotalPageCount");
            ConvertInfo convInfo = fileInfo.getConvertInfo();
            // An end page of -1 means "to the end" and is replaced by the total page count. Note
            // that this value is the count itself, not count - 1.
            if (convInfo != null && convInfo.mToPage < 0) {
                // Default is total page count
                convInfo.mToPage = fileInfo.mTotalPage;
            }

            // Callback
            boolean isEdit = true;
            if (control.mListener != null) {
                isEdit = control.mListener.onAnalyzeReceived(
                        control,
                        fileInfo,
                        control.mServer.getJSONObject()
                );
            }
            // onAnalyzeReceived returns false when the listener wants other settings. The current
            // conversion is then cancelled and PH_CONVERT starts a new one, calling getConvertXml
            // again.
            if (!isEdit) {
                // Complete it due to no changes to the settings
                String cancelId = null;
                // convInfo is a fresh empty object when no conversion is stored. In that case null
                // is passed as the cancel ID.
                if (convInfo.isExistId()) {
                    cancelId = convInfo.getId();
                }
                control.cmdCancelProcess(cancelId);
                // CloudOfficeConvert the retransmission from the ID acquisition
                return SessionControl.PH_CONVERT;
            }

            // Oneshot
            control.oneShotEventUploaded(statusCode);
            return SessionControl.PH_GET_CONVERTDATA;
        }
    }

    /**
     * GetFieldId -> Upload -> Convert
     */
    static class PhConvert extends AutomatonFunctionBase {
        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * Constructor
         *
         * @param control the control
         */
        PhConvert(SessionControl control) {
            this.control = control;
        }

        @Override
        public int function(FileInfo fileInfo, File outFile, int page) throws InterruptedException {
            int statusCode;
            int startPage = 0;
            int endPage = -1;

            // The sheet range is used only when defaults are off and an end page is set. Otherwise
            // 0..-1 asks for every page.
            if (!control.isUseDefaultFromAndToPage && control.mToPageForSheet != -1) {
                // Excel file parameter settings
                startPage = control.mFromPageForSheet;
                endPage = control.mToPageForSheet;
            }
            // データ変換(非同期)
            final String undeterminedId = (fileInfo.getId() != null ? fileInfo.getId() : fileInfo.mUndeterminedId);
            final String convertXml =
                    control.mListener != null ? control.mListener.getConvertXml(control) : null;
            statusCode = control.cmdStartConvert(undeterminedId, startPage, endPage, control.mSheetNo, convertXml, control.mSetting.getDpi(), control.mSetting.getDpi());
            if (statusCode != 0) {
                // error
                return control.getDefaultNextPhase(fileInfo, statusCode);
            }

            //  Id corresponds to this file is replaced
            fileInfo.mId = undeterminedId;

            final String convertId = control.mServer.getString("convertId");
            if (!fileInfo.isExistId(convertId)) {
                Logger.w("CloudOfficeConvert", "cmdStartConvert id not found");
                return SessionControl.PH_ERROR;
            }

            // Set the sub information and next phase of the file
            fileInfo.mConvertInfo = new ConvertInfo(control, convertId, startPage, endPage);
            return SessionControl.PH_ANALYZE;
        }
    }

    /**
     * GetConvertData -> GetConvertData, Convert or Complete
     */
    static class PhGetConvertData extends AutomatonFunctionBase {
        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * Constructor
         *
         * @param control the control
         */
        PhGetConvertData(SessionControl control) {
            this.control = control;
        }

        @Override
        public int function(FileInfo fileInfo, File outFile, int page) throws InterruptedException {
            ConvertInfo convertInfo = fileInfo.getConvertInfo();
            String convertId = convertInfo.getId();
            // Conversion information present?
            if (!convertInfo.isExistId()) {
                return SessionControl.PH_CONVERT;
            }

            // Is the page is within the scope of conversion?
            // See the conversion setting in a different screen
            if (!convertInfo.isInRange(page)) {
                // Clear the sub information and cancel processing
                // Reset the Convert Settings
                fileInfo.mConvertInfo = null;
                control.cmdCancelProcess(convertId);
                return SessionControl.PH_CONVERT;
            }

            // Acquire the conversion data
            final int status = control.cmdGetConvertedData(outFile, convertId, page);
            if (status == 0) {
                // Acquisition succeeded
                return SessionControl.PH_COMPLETE;
            } else if (status == 1000) {
                // If NET_BUSY, wait and retry
                final float leftTime = control.mServer.getFloat("leftTime");
                control.safeSleep(leftTime);
                // Returning the same phase makes getImageByPhase retry this phase after the wait.
                return control.mCurPhase;
            }
            return control.getDefaultNextPhase(fileInfo, status);
        }
    }

    /**
     * GetFieldId -> Upload
     */
    static class PhGetFieldId extends AutomatonFunctionBase {
        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * Constructor
         *
         * @param control the control
         */
        PhGetFieldId(SessionControl control) {
            this.control = control;
        }

        @Override
        public int function(FileInfo fileInfo, File outFile, int page) throws InterruptedException {
            int statusCode;
            // Initialize the folder ID first
            fileInfo.mId = null;
            fileInfo.mUndeterminedId = null;

            statusCode = control.cmdGetFileId();
            if (statusCode != 0) {
                // error
                return control.getDefaultNextPhase(fileInfo, statusCode);
            }
            // Decide the ID into the file information
            fileInfo.mUndeterminedId = control.mServer.getString("fileId");
            return SessionControl.PH_UPLOAD;
        }
    }

    /**
     * Upload -> Convert
     */
    static class PhUpload extends AutomatonFunctionBase {
        /**
         * SessionControl
         */
        final SessionControl control;

        /**
         * Constructor
         *
         * @param control
         */
        PhUpload(SessionControl control) {
            this.control = control;
        }

        @Override
        public int function(FileInfo fileInfo, File outFile, int page) throws InterruptedException {
            int statusCode;

            // Transferring files to the server
            statusCode = control.cmdUpload(
                    fileInfo.mUndeterminedId,
                    control.mSetting.getOfficeFile(),
                    control.mSetting.getOfficeFileName(),
                    control.mSetting.getMimeType());
            if (statusCode != 0) {
                // error
                return control.getDefaultNextPhase(fileInfo, statusCode);
            }
            return SessionControl.PH_CONVERT;
        }
    }

    /**
     * CallBackListener
     * <p>
     *
     */
    public interface SessionControlListener extends EventListener {
        /**
         * TO serve a callback function to edit the setting of the conversion from the Analyze commands results.
         * <p>
         * The default return value is true.
         *
         * @param sessionControl SessionControl
         * @param fileInfo       FileINfo
         * @param analyzeResult  JSONObject of the results to Analyze.
         * @return true: Does not change the settings, as to complete, false: CloudOfficeConvert you change the settings.
         */
        boolean onAnalyzeReceived(SessionControl sessionControl, FileInfo fileInfo, JSONObject analyzeResult);

        /**
         * TO serve a callback function after successful transfer. (announcement)
         *
         * @param statusCode     the status
         * @param sessionControl SessionControl
         */
        void onUploaded(int statusCode, SessionControl sessionControl);

        /**
         * Gets the conversion setting xml string.
         *
         * @param sessionControl SessionControl
         * @return String for CloudOfficeConvert Data Transformation Expansion options
         */
        String getConvertXml(SessionControl sessionControl);
    }
}
