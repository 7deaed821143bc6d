/*
 * Drives conversion of an office document into per-page JPEG files on a background thread, and
 * answers page and sheet questions from the Excel print settings it gets back. setConvertSetting
 * decides whether the options changed. If they did, execOfficeFile aborts any running job, clears
 * this app's cached images, creates a SessionControl with a cloned ConvertSetting and either the
 * Excel or the standard listener, and starts an OfficeConvertRunnable. That thread runs
 * officeConvertProc, which takes pages from an LRUList in priority order, reuses cached files and
 * reports each page through dispatchEvent. setPriorityImage steers the order through volatile
 * fields, and abort or the shutdown methods stop the thread.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.cloudprint.CloudBase;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudOfficeConvert extends CloudOfficeBase {

    /*package*/ final OfficeprintApp mApp;

    /*package*/ final ConvertSetting mConvertSetting;
    /**
     * Volatile because execOfficeFile writes it, while the worker thread reads it through
     * dispatchEvent.
     */
    private volatile SessionControl mSessionControl = null;

    /**
     * Page the worker should fetch next and how many neighbours to favour. setPriorityImage writes
     * them and officeConvertProc reads them on the worker thread, hence volatile.
     */
    private volatile int mPrioPage = 0;
    private volatile int mPrioPageIpp = 1;

    /**
     * Selected sheet index, or -1 for none. When it is negative, no download image list is kept
     * and the orientation, paper size and sheet-enabled checks are skipped.
     */
    int mSheetNo = -1;

    String mSheetName = null;
    private final CloudOfficeConvertCallback mConvertCallback;
    /**
     * Page range for the selected sheet, already divided by mLayoutNum. It is handed to each new
     * session, then overwritten with the session's own range once page 0 has been fetched.
     */
    private int mFromPage = 0;
    private int mToPage = -1;

    private Thread mThread = null;

    /**
     * Pages per printed sheet. Page counts are rounded up by this, e.g. 5 pages at 2 per sheet
     * give (5 + 2 - 1) / 2 = 3.
     */
    private int mLayoutNum = 1;

    /*package*/ final List getExcelSettings(final JSONObject json) {
        List r = null;
        try {
            JSONArray j_settings = null;
            if (json != null) {
                j_settings = json.getJSONArray(ExcelPrinterSetting.JSONKEY_SETTINGLIST);
            }
            if (j_settings != null) {
                r = ExcelPrinterSetting.parse(j_settings);
            }
        } catch (JSONException e) {
        }
        return r;
    }

    /**
     * Cleanup tasks that shutdown and shutdownAll run on their own threads.
     */
    private final Runnable mDeleteGetImgFolderRunnable = new DeleteGetImgFolderRunnable(this);
    private final Runnable mDeleteAllGetImgFolderRunnable = new DeleteAllGetImgFolderRunnable(this);

    @Override
    public void abort() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            if (mSessionControl != null) {
                mSessionControl.abort();
            }
        }
        mThread = null;
        super.abort();
    }

    /**
     * Records a page file path. A null list means no single sheet is selected, so nothing is
     * collected.
     */
    private void addImageList(final List image_list, final File f) {
        if (image_list != null) {
            final String p = f.getPath();
            image_list.add(p);
        }
    }

    private List createImageList() {
        List r = null;
        // a new list is only collected when a single sheet is selected
        if (mSheetNo >= 0) {
            // Empties the callback's stored list for this sheet before it is refilled, and resets
            // the priority page to 0.
            mConvertCallback.clearDownloadImageList(mSheetNo);
            r = new ArrayList();
            mPrioPage = 0;
        }
        return r;
    }

    private File createJpegFileName(final int pageno) {
        // The same app UUID and page number always give the same path, which lets
        // officeConvertProc reuse a file already on disk instead of fetching it again.
        return new File(String.format(GETIMGFORMAT, mApp.APP_UUID.toString(), pageno));
    }

    /**
     * Returns -2 when the file or MIME type is missing and -5 when the file does not exist.
     * Otherwise it starts the worker and returns -100 at once, and results arrive later through
     * dispatchEvent.
     */
    private int execOfficeFile(final ConvertSetting s) {
        if (s.getOfficeFile() == null ||
                s.getMimeType() == null) {
            return -2;
        }
        if (!s.getOfficeFile().exists()) {
            return -5;
        }
        // Stops any previous job before its cached images are deleted and a new session replaces
        // mSessionControl.
        abort();
        GETIMGFOLDER.mkdirs();
        // Removes cached page files, passing this app's UUID, so images from an earlier conversion
        // are not reused by the exists check in officeConvertProc.
        FileUtility.deleteFileInDirectory(GETIMGFOLDER, mApp.APP_UUID.toString(), null);

        // Resets the requested page to 0 with one neighbour, so the new job starts in plain page
        // order.
        setPriorityImage(0, 1);
        final SessionControl session;
        // Excel MIME types get the listener that builds print-setting XML and compares sheet
        // settings; all other types get the plain listener.
        if ( CloudBase.EXCELMIMES.contains(s.getMimeType())) {
            session = new SessionControl(s.clone(), mExcelSessionControlListener);
        } else {
            session = new SessionControl(s.clone(), mStdSessionControlListener);
        }
        mSessionControl = session;
        // The sheet and page range stored earlier by setFromAndToPageForSheet and setSheetName are
        // handed to the new session.
        mSessionControl.setFromAndToPagesForSheet(mSheetNo, mFromPage, mToPage);
        mSessionControl.setSheetName(mSheetName);
        mSessionControl.setIsUseDefaultFromAndToPage(true);
        final Runnable r = new OfficeConvertRunnable(this, session);
        mThread = new Thread(r);
        mThread.start();
        return -100;
    }

    private final SessionControl.SessionControlListener mExcelSessionControlListener = new ExcelSessionControlListener(this);
    private final SessionControl.SessionControlListener mStdSessionControlListener = new StdSessionControlListener(this);

    @Override
    protected void dispatchEvent(int result, int event, Object obj) {
        // For events 2004, 2011 and 2012 the payload is replaced with a CloudOutOfSizeException.
        // It holds the session's size and page limits and the file length, or -1 values when there
        // is no session.
        if (event == 2004 || event == 2011 || event == 2012) {
            if (mSessionControl == null) {
                Logger.w("CloudOfficeConvert", "dispatchEvent() RC_SVR_OUTOFSIZE mSessionControl==null");
                obj = new CloudOutOfSizeException(-1, -1, -1L);
            } else {
                final int CapMaxSizeKBValue = mSessionControl.getCapMaxSizeKBValue();
                final int CapMaxPageValue = mSessionControl.getCapMaxPageValue();
                final long FileSize = mSessionControl.getOfficeFile().length();
                obj = new CloudOutOfSizeException(CapMaxSizeKBValue, CapMaxPageValue, FileSize);
            }
        }
        super.dispatchEvent(result, event, obj);
    }

    /**
     * Pages of each non-empty sheet after layout, by ceiling division, e.g. raw counts {3, 4} with
     * mLayoutNum 2 give {2, 2}. Returns null when no setting list exists.
     */
    public int[] getAllSheetPagesFromExcelPrinterSettingList() {
        final int[] rs = getAllSheetPagesNotConsideringLayoutFromExcelPrinterSettingList();
        int[] pagelst = null;
        if (rs != null) {
            pagelst = new int[rs.length];
            for (int i = 0; i < rs.length; i++) {
                final int n_pages = rs[i];
                if (n_pages > 0) {
                    pagelst[i] = (n_pages + mLayoutNum - 1) / mLayoutNum;
                }
            }
        }
        return pagelst;
    }

    /**
     * Raw PageCount of each sheet whose count is positive, in list order. The array is compacted,
     * so index i is the i-th non-empty sheet, e.g. counts {3, 0, 4} give {3, 4}. The other
     * per-sheet arrays here use the same indexing.
     */
    public int[] getAllSheetPagesNotConsideringLayoutFromExcelPrinterSettingList() {
        final List<ExcelPrinterSetting> rs = mConvertSetting.getExcelPrinterSettingList();
        if (rs == null) {
            return null;
        }
        final int[] ret = new int[getNotNullSheetCount()];
        int j = 0;
        for (int i = 0; i < rs.size(); i++) {
            final ExcelPrinterSetting x = rs.get(i);
            if (x.PageCount > 0) {
                ret[j++] = x.PageCount;
            }
        }
        return ret;
    }

    int getCount() {
        return getTotalPage();
    }

    public int getExcelPrinterSettingPaperSize(final int pageno) {
        return mConvertSetting.getExcelPrinterSettingPaperSize(pageno);
    }

    /**
     * Checks each sheet's Excel paper size against the printer through EXCELSIZE2BRPAPERSIZE and
     * isSupportedPaperSize, and writes each result into paperSizeList, which must be at least as
     * long as settingList. A result other than -1 also rewrites that sheet's PaperSize to the
     * mapped Excel size. Returns true if any sheet was rewritten. A null list or null entry
     * returns false at once and leaves later slots untouched.
     */
    boolean getIsPaperSizeSupportedList(final List settingList, final int[] paperSizeList) {
        if (settingList == null) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < settingList.size(); i++) {
            final ExcelPrinterSetting setting = (ExcelPrinterSetting) settingList.get(i);
            if (setting == null) {
                return false;
            }
            final int ret = ExcelPrinterSetting.isSupportedPaperSize((Integer) EXCELSIZE2BRPAPERSIZE.get(setting.PaperSize));
            paperSizeList[i] = ret;
            if (ret != -1) {
                // need to set supported setting
                changed = true;
                setting.PaperSize = (ExcelPrintSettingPageSize) BRPAPERSIZE2EXCELSIZE.get(ret);
            }
        }
        return changed;
    }

    /**
     * Only the path is built; the file exists only after the worker has fetched that page.
     */
    public File getJpegImage(final int i) {
        return createJpegFileName(i);
    }

    /**
     * Counts sheets with a positive PageCount; this count sizes every compacted per-sheet array
     * here.
     */
    public int getNotNullSheetCount() {
        final List<ExcelPrinterSetting> rs = mConvertSetting.getExcelPrinterSettingList();
        if (rs == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < rs.size(); i++) {
            final ExcelPrinterSetting x = rs.get(i);
            if (x.PageCount > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Overall page indexes of the idx-th non-empty sheet after layout. They start at the sum of
     * the counts before it, e.g. {3, 2, 4} with idx 2 gives base 5 and {5, 6, 7, 8}. idx must lie
     * within the array.
     */
    public int[] getOneSheetPagenosFromExcelPrinterSettingList(final int idx) {
        final int[] rs = getAllSheetPagesFromExcelPrinterSettingList();
        if (rs == null) {
            return null;
        }
        final int n_pages = rs[idx];
        final int[] ret = new int[n_pages];
        int i;
        int base = 0;
        for (i = 0; i < idx; i++) {
            base += rs[i];
        }
        for (i = 0; i < n_pages; i++) {
            ret[i] = base + i;
        }
        return ret;
    }

    /**
     * Position of an overall page within its sheet, or -1 when the page lies outside every sheet.
     * E.g. with layout 1 and counts {3, 4}, page 4 falls in sheet 1 and gives 4 - 3 = 1.
     */
    public int getPageNoByPage(final int page) {
        int r = -1;
        final int sheetno = getSheetNoByPage(page);
        if (sheetno >= 0) {
            r = page - getTotalPageBeforeSheetNo(sheetno);
        }
        return r;
    }

    public String getSessionId() {
        String id = "";
        if (mSessionControl != null) {
            id = mSessionControl.getFileInfo().getId();
        }
        return id;
    }

    /**
     * Sheet names aligned with the compacted per-sheet arrays; null entries are skipped here as
     * well.
     */
    public String[] getSheetNameListFromExcelPrinterSettingList() {
        final List<ExcelPrinterSetting> rs = mConvertSetting.getExcelPrinterSettingList();
        if (rs == null) {
            return null;
        }
        final String[] ret = new String[getNotNullSheetCount()];
        int pos = 0;
        for (final ExcelPrinterSetting x : rs) {
            if (x != null && x.PageCount > 0) {
                ret[pos++] = x.SheetName;
            }
        }
        return ret;
    }

    /**
     * Finds the compacted sheet index whose page span holds page by walking running totals. Each
     * span is rounded up by mLayoutNum the same way as in getTotalPageBeforeSheetNo, so the two
     * agree. Returns -1 for a negative page or one past the last sheet.
     */
    public int getSheetNoByPage(final int page) {
        int sheetno = -1;
        final int[] v = getAllSheetPagesFromExcelPrinterSettingList();
        if (v != null) {
            int num = 0;
            for (int i = 0, j = v.length; i < j; ++i) {
                final int n = (v[i] + mLayoutNum - 1) / mLayoutNum;
                if (page >= num && page < num + n) {
                    sheetno = i;
                    break;
                }
                num += n;
            }
        }
        return sheetno;
    }

    /**
     * First overall page index of each non-empty sheet, e.g. counts {3, 0, 4} with layout 2 give
     * spans 2 and 2, so the result is {0, 2}.
     */
    public int[] getSheetThumbPagenoFromExcelPrinterSettingList() {
        final List<ExcelPrinterSetting> rs = mConvertSetting.getExcelPrinterSettingList();
        if (rs == null) {
            return null;
        }
        final int[] ret = new int[getNotNullSheetCount()];
        int j = 0;
        int s = 0;
        for (final ExcelPrinterSetting x : rs) {
            if (x == null) {
                continue;
            }
            final int pageCount = (x.PageCount + mLayoutNum - 1) / mLayoutNum;
            if (pageCount > 0) {
                ret[j++] = s;
                s += pageCount;
            }
        }
        return ret;
    }

    /**
     * Reports -1 until a session exists.
     */
    public int getTotalPage() {
        int n = -1;
        if (mSessionControl != null) {
            n = mSessionControl.getFileInfo().getTotalPage();
        }
        return n;
    }

    /**
     * Sum of the rounded page spans of the sheets before sheetno, or -1 when there is no list or
     * sheetno is out of range.
     */
    public int getTotalPageBeforeSheetNo(final int sheetno) {
        int n = -1;
        final int[] v = getAllSheetPagesFromExcelPrinterSettingList();
        if (v == null) {
            return n;
        }
        int num = 0;
        for (int i = 0, j = v.length; i < j; ++i) {
            if (sheetno == i) {
                n = num;
                break;
            }
            num += (v[i] + mLayoutNum - 1) / mLayoutNum;
        }
        return n;
    }

    /**
     * Without a session these report from page 0, sheet -1 and to page -1.
     */
    public int getXlsFromPage() {
        int n = 0;
        if (mSessionControl != null) {
            n = mSessionControl.getFromPageForSheet();
        }
        return n;
    }

    public int getXlsSheetNo() {
        int n = -1;
        if (mSessionControl != null) {
            n = mSessionControl.getSheetNo();
        }
        return n;
    }

    public int getXlsToPage() {
        int n = -1;
        if (mSessionControl != null) {
            n = mSessionControl.getToPageForSheet();
        }
        return n;
    }

    /**
     * Returns true as soon as one comparison fails, checked in the order sheet enabled,
     * orientation, scaling, paper size. ExcelSessionControlListener uses it to compute the result
     * of onAnalyzeReceived.
     */
    boolean isExcelSettingHasChanged(final List settingList, final int scaling, final int orientation, final ExcelPrintSettingPageSize pagesize) {
        if (!isSameExcelPrintSettingSheetEnabled(settingList)) {
            return true;
        }
        if (!isSameExcelOrientation(settingList, orientation)) {
            return true;
        }
        if (!isSameExcelScaling(settingList, scaling)) {
            return true;
        }
        if (!isSameExcelPaperSize(settingList, pagesize)) {
            return true;
        }
        return false;
    }

    private boolean isSameExcelOrientation(final List settingList, final int orientation) {
        if (mSheetNo < 0) { // when "mSheetNo < 0" we ignore this check.
            return true;
        }
        return ExcelPrinterSetting.isSameExcelOrientation(settingList, orientation, mSheetName, false);
    }

    private boolean isSameExcelPaperSize(final List settingList, final ExcelPrintSettingPageSize pagesize) {
        if (mSheetNo < 0) { // when "mSheetNo < 0" we ignore this check.
            return true;
        }
        return ExcelPrinterSetting.isSameExcelPaperSize(settingList, pagesize, mSheetName, false);
    }

    private boolean isSameExcelPrintSettingSheetEnabled(final List settingList) {
        if (mSheetNo < 0) { // when "mSheetNo < 0" we ignore this check.
            return true;
        }
        return ExcelPrinterSetting.isSameExcelPrintSettingSheetEnabled(settingList, mSheetName, false);
    }

    private boolean isSameExcelScaling(final List settingList, final int scaling) {
        // Each case checks the values that ConvertSetting.setScalingToSheet writes for the same
        // code, so a list already built with that scaling compares equal. Codes outside 0 to 4
        // always count as changed.
        switch (scaling) {
            case 0:
                return true; // not check !!
            case 1:
                if (ExcelPrinterSetting.isSameExcelScalingRanges(settingList, 100, false)) {
                    return true;
                }
                break;
            case 2:
                if (ExcelPrinterSetting.isSameExcelScalingPages(settingList, 1, 1, false)) {
                    return true;
                }
                break;
            case 3:
                if (ExcelPrinterSetting.isSameExcelScalingPages(settingList, 1, 32767, false)) {
                    return true;
                }
                break;
            case 4:
                if (ExcelPrinterSetting.isSameExcelScalingPages(settingList, 32767, 1, false)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs on the worker thread and returns the last page result; any nonzero result ends the job.
     */
    int officeConvertProc(final SessionControl session) throws InterruptedException {
        int result = session.checkCapability();
        if (result != 0) {
            // A failed capability check is reported as event 2 with no payload, and nothing is
            // fetched.
            dispatchEvent(2, result, null);
            return result;
        }

        // Page 0 is fetched first. Only after that fetch is the session's page range for the sheet
        // read back into mFromPage and mToPage.
        final File f = createJpegFileName(0);
        result = session.getImage(f, 0);
        mFromPage = session.getFromPageForSheet();
        mToPage = session.getToPageForSheet();
        mPrioPage = mFromPage;

        // The list and LRUList are built before result is checked, so createImageList still clears
        // the callback's stored list when the first fetch fails.
        final List image_list = createImageList();
        // Starts with every page in ascending order.
        final LRUList lru = new LRUList(this, session.getFileInfo().getTotalPage());
        if (result != 0) {
            return result;
        }
        int old_prioPage = 0;
        while (true) {
            if (lru.size() <= 0) {
                break;
            }
            // Checked before each page so that abort stops the loop between fetches.
            // OfficeConvertRunnable turns the exception into event -2.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // Reorders only when setPriorityImage has moved the requested page since the last
            // pass; a change of ipp alone is applied at the next page change.
            if (old_prioPage != mPrioPage) {
                lru.setPriorityPageIpp(mPrioPage, mPrioPageIpp);
                old_prioPage = mPrioPage;
            }
            final int pageno = lru.pop();
            final File jpg = createJpegFileName(pageno);
            addImageList(image_list, jpg);
            // A file already on disk, such as page 0 when the fetch above wrote it, counts as
            // success without a new request.
            if (jpg.exists()) {
                result = 0;
            } else {
                result = session.getImage(jpg, pageno);
            }
            // Result 1000 makes the session cancel its current process and retry the same page
            // once.
            if (result == 1000) {
                session.cancelProcess();
                result = session.getImage(jpg, pageno);
            }
            // Every page, failed or not, is reported as event 3 with its page number as payload.
            dispatchEvent(3, result, pageno);
            if (result != 0) {
                break;
            }
        }
        // Reached after all pages or the first failure, but not on interrupt, because the
        // exception skips it.
        updateAllDownloadImageList(image_list);
        return result;
    }

    @Override
    public void removeEventListener(String event, AsyncResult l) {
        super.removeEventListener(event, l);
    }

    void saveCurExcelSettingList(final List settingList) {
        if (settingList != null) {
            mConvertCallback.saveExcelSettingList(settingList); // store current setting list.
        }
    }

    /**
     * Returns 0 without restarting when a session exists and neither dpi nor the Excel options
     * differ; the Excel options are compared only for Excel MIME types. Otherwise it copies the
     * new values, reloads the file id from the app's extra JSON and restarts through
     * execOfficeFile. A negative dpi means the setting's own dpi, e.g. -1 with a setting dpi of
     * 300 compares 300.
     */
    public int setConvertSetting(final PrintSettingInfo s, final int dpi) {

        final int paper = s.getPaperSize();
        final int scaling = s.getXlsScaling();
        final int orientation = s.getXlsOrientation();
        final int dpiValue = dpi < 0 ? s.getDpiValue() : dpi;

        boolean b_change = false;
        if (CloudBase.EXCELMIMES.contains(mApp.mExtraMimeType)) {
            b_change = mConvertSetting.brPaperSize != paper ||
                    mConvertSetting.xlsScaling != scaling ||
                    mConvertSetting.xlsOrientation != orientation;
        }

        if (mConvertSetting == null || mConvertSetting.dpi != dpiValue) {
            b_change = true;
        }

        if (mSessionControl != null && b_change == false) {
            return 0;
        }
        if (b_change) {
            mConvertSetting.brPaperSize = paper;
            mConvertSetting.xlsScaling = scaling;
            mConvertSetting.xlsOrientation = orientation;
            mConvertSetting.dpi = dpiValue;
        }
        mConvertSetting.loadFromJson(mApp.mExtraJson);
        return execOfficeFile(mConvertSetting.clone());
    }

    /**
     * Clears the list only on the running session's copy of the settings, not on mConvertSetting.
     * A session must exist, because mSessionControl is dereferenced.
     */
    public void setExcelPrinterSettingListNull() {
        final ConvertSetting setting = mSessionControl.getConvertSetting();
        setting.setExcelPrinterSettingList(null);
    }

    /**
     * Stores the range in laid-out pages by ceiling division, e.g. from 3 and to 6 with mLayoutNum
     * 2 become 2 and 3. Call setLayout first so the right divisor is used. The range takes effect
     * at the next execOfficeFile.
     */
    public void setFromAndToPageForSheet(int sheetno, int from_page, int to_page) {
        mSheetNo = sheetno;
        mFromPage = (from_page + mLayoutNum - 1) / mLayoutNum;
        mToPage = (to_page + mLayoutNum - 1) / mLayoutNum;
    }

    public void setLayout(final int num) {
        mLayoutNum = num;
    }

    /**
     * The worker picks this up at its next loop pass and reorders the LRUList around pageno with
     * ipp neighbours.
     */
    void setPriorityImage(final int pageno, final int ipp) {
        Logger.d("CloudOfficeConvert", String.format("setPriorityImage(pageno=%d, ipp=%d)", pageno, ipp));
        mPrioPage = pageno;
        mPrioPageIpp = ipp;
    }

    public void setSheetName(String sheetname) {
        mSheetName = sheetname;
    }

    /**
     * Stops the job, then deletes this app's cached images on a separate thread. shutdownAll
     * passes null instead of the UUID to the delete call, and shutdownPart keeps the files.
     */
    public void shutdown() {
        abort();
        final Thread t = new Thread(mDeleteGetImgFolderRunnable, "CloudOfficeConvert#shutdown");
        t.start();
    }

    public void shutdownAll() {
        abort();
        final Thread t = new Thread(mDeleteAllGetImgFolderRunnable, "CloudOfficeConvert#shutdownAll");
        t.start();
    }

    public void shutdownPart() {
        abort();
    }

    /**
     * Seeds the master settings from the app's source file, name and MIME type. xlsScaling starts
     * at -1, a code that neither setScalingToSheet nor isSameExcelScaling matches.
     */
    public CloudOfficeConvert(final OfficeprintApp app, CloudOfficeConvertCallback cb) {
        mApp = app;
        mConvertSetting = new ConvertSetting(this);
        mConvertSetting.mimeType = app.mExtraMimeType;
        mConvertSetting.officeFile = app.mSrcFile;
        mConvertSetting.officeFileName = app.mSrcName;
        mConvertSetting.xlsScaling = -1;
        this.mConvertCallback = cb;
    }

    /**
     * Hands the collected paths to the callback only when a single sheet was selected, that is,
     * when the list exists.
     */
    private void updateAllDownloadImageList(final List image_list) {
        if (image_list != null) {
            mConvertCallback.updateDownloadImageList(mSheetNo, image_list);
        }
    }

    /**
     * Snapshot of the options sent to the server for one conversion. clone is Object's shallow
     * copy: copies share owner, the setting list and the paper-size map, but assigning a field on
     * one copy leaves the others unchanged.
     */
    static class ConvertSetting implements Cloneable {
        final CloudOfficeConvert owner;

        File officeFile = null;
        String officeFileName = null;
        String mimeType = null;
        private String fileId = null;
        int xlsScaling = -1;
        int xlsOrientation = -1;
        private List excelPrinterSettingList = null;
        int brPaperSize = -1;
        int dpi = 300;

        /**
         * Per-sheet support results from getIsPaperSizeSupportedList; toXmlPropertySetting applies
         * them once and then clears them.
         */
        private int[] paperSizeSheetIsSupportedList;

        ConvertSetting(final CloudOfficeConvert arg_owner) {
            owner = arg_owner;
        }

        @Override
        public ConvertSetting clone() {
            try {
                return (ConvertSetting) super.clone();
            } catch (final CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        public int getDpi() {
            return dpi;
        }

        synchronized List getExcelPrinterSettingList() {
            return excelPrinterSettingList;
        }

        /**
         * idx indexes the full setting list, not the compacted per-sheet arrays. The Excel size is
         * mapped back to a printer paper size.
         */
        public int getExcelPrinterSettingPaperSize(final int idx) {
            final ExcelPrintSettingPageSize pageSize = ((ExcelPrinterSetting) excelPrinterSettingList.get(idx)).PaperSize;
            return (Integer) EXCELSIZE2BRPAPERSIZE.get(pageSize);
        }

        String getFileId() {
            return fileId;
        }

        String getMimeType() {
            return mimeType;
        }

        File getOfficeFile() {
            return officeFile;
        }

        /**
         * Falls back to the file's own name, then to an empty string.
         */
        String getOfficeFileName() {
            if (officeFileName != null) {
                return officeFileName;
            }
            return (officeFile != null) ? officeFile.getName() : "";
        }

        public int[] getPaperSizeSheetIsSupportedList() {
            return paperSizeSheetIsSupportedList;
        }

        int getXlsOrientation() {
            return xlsOrientation;
        }

        int getXlsScaling() {
            return xlsScaling;
        }

        /**
         * Reads fileId from the JSON file. When reading or parsing fails with JSONException or
         * NullPointerException, the exception is swallowed and the previous fileId stays.
         */
        void loadFromJson(final File json) {
            try {
                final String jsonText = FileUtility.loadTextString(json);
                final JSONObject j = new JSONObject(jsonText);
                fileId = j.getString("fileId");
            } catch (final JSONException e) {
            } catch (final NullPointerException e) {
            }
        }

        synchronized List setExcelPrinterSettingList(final List settings) {
            excelPrinterSettingList = settings;
            return excelPrinterSettingList;
        }

        List setOrientationToSheet(final List settings, final int sheetno, final String sheetname, final int orientation) {
            return ExcelPrinterSetting.setOrientationToAllSheets(settings, sheetno, sheetname, orientation);
        }

        public void setPaperSizeSheetIsSupportedList(final int[] paperSizeSheetIsSupportedList) {
            this.paperSizeSheetIsSupportedList = paperSizeSheetIsSupportedList;
        }

        List setPaperSizeToSheet(final List settings, final int sheetno, final ExcelPrintSettingPageSize pagesize) {
            return ExcelPrinterSetting.setPaperSizeToAllSheets(settings, pagesize);
        }

        /**
         * Maps the scaling code to list values: 0 through setScalingToAllSheets, 1 to 100 percent,
         * 2 to 1 by 1 pages, 3 to 1 by 32767 and 4 to 32767 by 1. Any other code returns null.
         */
        List setScalingToSheet(final List settings) {
            List r = null;
            switch (xlsScaling) {
                case 0:
                    r = ExcelPrinterSetting.setScalingToAllSheets(settings);
                    break;
                case 1:
                    r = ExcelPrinterSetting.setScalingMRToAllSheets(settings, ExcelPrinterSetting.SCALING_MODE_PERCENT, 100);
                    break;
                case 2:
                    r = ExcelPrinterSetting.setScalingMXYToAllSheets(settings, ExcelPrinterSetting.SCALING_MODE_PAGES, 1, 1);
                    break;
                case 3:
                    r = ExcelPrinterSetting.setScalingMXYToAllSheets(settings, ExcelPrinterSetting.SCALING_MODE_PAGES, 1, 32767);
                    break;
                case 4:
                    r = ExcelPrinterSetting.setScalingMXYToAllSheets(settings, ExcelPrinterSetting.SCALING_MODE_PAGES, 32767, 1);
                    break;
            }
            return r;
        }

        /**
         * Returns null until settings have arrived. Orientation is applied first. With scaling 0,
         * a pending per-sheet paper-size map takes precedence over brPaperSize; otherwise
         * brPaperSize is applied when it maps to an Excel size. Scaling is added last, then the
         * list is serialised.
         */
        String toXmlPropertySetting() {
            List settingList = null;

            if (excelPrinterSettingList == null) {
                return null;
            }

            if (xlsScaling == 0) {
                settingList = setOrientationToSheet(excelPrinterSettingList, owner.mSheetNo, owner.mSheetName, xlsOrientation);
                if (paperSizeSheetIsSupportedList != null) {
                    settingList = ExcelPrinterSetting.setPaperSizeToSomeSheetsByPaperSizeSheetIsSupportedList(settingList, paperSizeSheetIsSupportedList);
                    // Cleared so the map applies to one XML build only.
                    paperSizeSheetIsSupportedList = null;
                } else {
                    final ExcelPrintSettingPageSize pagesize = (ExcelPrintSettingPageSize) BRPAPERSIZE2EXCELSIZE.get(brPaperSize);
                    if (pagesize != null) {
                        settingList = setPaperSizeToSheet(settingList, owner.mSheetNo, pagesize);
                    }
                }
            } else {
                settingList = setOrientationToSheet(excelPrinterSettingList, owner.mSheetNo, owner.mSheetName, xlsOrientation);
                final ExcelPrintSettingPageSize pagesize = (ExcelPrintSettingPageSize) BRPAPERSIZE2EXCELSIZE.get(brPaperSize);
                if (pagesize != null) {
                    settingList = setPaperSizeToSheet(settingList, owner.mSheetNo, pagesize);
                }
            }

            // add scaling setting to this list.
            settingList = setScalingToSheet(settingList);
            return ExcelPrinterSetting.toXmlPropertySetting(settingList);
        }
    }
}
