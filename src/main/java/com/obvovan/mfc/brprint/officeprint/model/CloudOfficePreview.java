/*
 * Turns the pages of an uploaded office document into print images and scaled preview images on a
 * background thread, and tracks the progress of each page. The converter reports upload, per-page
 * download and completion events through onResult, which fill mDownloadState and create a
 * PrintPageState. CreatePreviewRunnable then waits for a positive page count and runs
 * procCreatePrintAndPreviewImage. That loop picks pages with getPrintPreviewPage, copies or tiles
 * the downloaded JPEGs into a print image, and renders a preview from that print image.
 * setPrintSetting stages new settings in the *_reserve fields, and notifyPreferenceChanged applies
 * them by stopping the worker, clearing this app's image folders and restarting it.
 * getPreviewImage and getPrintImage return paths at once and flag the worker to choose its page
 * again, while the overloads taking a PrintSettingInfo and a file list build images synchronously.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.cloudprint.CloudBase;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.generic.ImageException;
import com.obvovan.mfc.brprint.generic.ImageUtility;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.print.PreviewFactory;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.print.PrintSettingItems;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements AsyncResult so the converter can deliver its events to onResult once the constructor
 * has registered this object.
 */
public class CloudOfficePreview extends CloudOfficeBase implements CloudOfficeBase.AsyncResult, PrintSettingItems {
    public static final String TAG = "CloudOfficePreview";
    /**
     * Milliseconds to pause before the single retry of a preview render that ran out of memory in
     * createPreviewImage(PrintSettingInfo, ...).
     */
    private static final int SLEEP_TIME = 200;
    /**
     * createPreviewImage(PrintSettingInfo, ...) derives each preview path from a print path by
     * swapping "/print/" for "/preview/" and this print suffix for the PNQ suffix.
     */
    private static final String PNQ = ".pnq";
    private static final String JPQ = ".jpq";
    /**
     * Results of the per-page creation steps. OK moves the worker to its next page, WAIT sleeps
     * and retries the same page without counting, and ERROR and RETRY count toward the three-retry
     * limit.
     */
    private static final int CREATE_PRINT_IMAGE_RC_OK    =  0;
    private static final int CREATE_PRINT_IMAGE_RC_WAIT  = -1;
    private static final int CREATE_PRINT_IMAGE_RC_RETRY = -2;
    private static final int CREATE_PRINT_IMAGE_RC_ERROR = -3;
    
    /**
     * Values for mDownloadState entries. onResultGetImage sets them from converter results, and
     * onResultDone turns every remaining NONE into ERROR.
     */
    private static final int DOWNLOAD_STATE_NONE = 0;
    private static final int DOWNLOAD_STATE_COMPLETE = 1;
    private static final int DOWNLOAD_STATE_ERROR = 2;
    
    /**
     * Values returned by getPageState, which derives them from the PrintPageState state and layout
     * of a page.
     */
    public static final int PAGE_STATE_NONE = 0;
    public static final int PAGE_STATE_UPLOADED = 1;
    public static final int PAGE_STATE_COMPLETE = 3;
    public static final int PAGE_STATE_WARNING = 4;
    public static final int PAGE_STATE_ERROR = 5;
    public static final int PAGE_STATE_OUT_OF_RANGE = 6;

    /**
     * Source type passed to PreviewFactory; the constructor looks it up from the MIME type and
     * falls back to 1 when no mapping exists.
     */
    private final int PS_SOURCE_TYPE;
    
    private final CloudOfficeConvertCallback mConvertCallback;
    
    /**
     * Zero means no page count is known yet. waitFileUploaded polls this field, and
     * notifyPreferenceChanged zeroes it when an Excel setting changes.
     */
    private int mTotalPage = 0;
    /**
     * Once set, getPageState reports PAGE_STATE_ERROR for every page until abort clears it.
     */
    private boolean mUploadError = false;
    /**
     * Result of the converter's done event, passed on in the final event 4 when the worker loop
     * ends.
     */
    private int mDoneResult = 0;
    /**
     * Created by onResultUpload with one slot per output page; it stays null before upload and
     * after abort, which makes the image-list getters return null.
     */
    private PrintPageState mPrintState;
    
    /**
     * Live settings read by the worker. mOrientation stays -1 until setOrientation reads it from
     * the first downloaded page, and mDpi starts at 150.
     */
    private int mColor = 1;
    private int mLayoutNum = 1;
    private Point mPaperSize = new Point(0, 0);
    private Point mImagableSize = new Point(0, 0);
    private Point mPreviewSize = new Point(0, 0); 
    private boolean mBorderless = false;
    private int mXlsScaling = -1;
    private int mXlsOrientation = -1;
    private int mXlsPaperType = -1;
    private int mOrientation = -1;
    private int mDpi = 150;
    
    /**
     * Staged copies written by setPrintSetting and setExcelSetting; they only reach the live
     * fields above in notifyPreferenceChanged.
     */
    private int mColor_reserve = 1;
    private int mLayoutNum_reserve = 1;
    private final Point mPaperSize_reserve = new Point(0, 0); 
    private final Point mImagableSize_reserve = new Point(0, 0);
    private final Point mPreviewSize_reserve = new Point(0, 0);
    private boolean mBorderless_reserve = false;
    private int mXlsScaling_reserve = -1;
    private int mXlsOrientation_reserve = -1;
    private int mXlsPaperType_reserve = -1;
    
    /**
     * Worker thread. startCreateImage creates a new one only when this is null or has finished,
     * and stopCreateImage sets it back to null.
     */
    private Thread mLoopThread = null;
    
    /**
     * Indexed as page number minus mFromPage in onResultGetImage and create1in1PrintImage, but by
     * baseSelectedList entries in getNeedImageFile.
     */
    private int mDownloadState[];
    private int mPrintPreviewPage = 0; //Show previews from this page.
    /**
     * Package-visible because PrintPageState subtracts it from every page number it receives.
     * mToPage stays -1 when no page range is set.
     */
    int mFromPage = 0;
    private int mToPage = -1;
    /**
     * Counts pages finished or given up since the last reset; checkCompletePrintImage compares it
     * first before scanning page states.
     */
    private int mCreatedPrintPreviewPage = 0;
    /**
     * Set by getPreviewImage and getPrintImage so that the worker chooses a page again even when
     * the current page returned WAIT, ERROR or RETRY.
     */
    private boolean mRequestPrintPreviewPage = false;
    /**
     * selectedPageList holds the chosen output page indexes, and baseSelectedList maps tiling
     * slots to source page indexes for N-in-1 layouts. changeBaseSelectedList rebuilds
     * baseSelectedList from the first.
     */
    private List selectedPageList = new ArrayList();
    private List baseSelectedList = new ArrayList();

    /*package*/ final OfficeprintApp mApp;
    private final CloudOfficeConvert mCloudOfficeConvert;
    /**
     * Each runs on a new thread: the first from shutdown, which deletes this app's files, and the
     * second from shutdownAll, which deletes all such files.
     */
    private final Runnable mDeletePreviewFolderRunnable = new DeleteAppFoldersRunnable(this);
    private final Runnable mDeleteAllPreviewFolderRunnable = new DeleteAllFoldersRunnable(this);

    public CloudOfficePreview(OfficeprintApp app, CloudOfficeConvert converter, CloudOfficeConvertCallback callback) {
        super();
        this.mApp = app;
        this.mCloudOfficeConvert = converter;
        // Registers under this.toString(); the shutdown methods remove the listener with the same
        // key.
        this.mCloudOfficeConvert.addEventListener(this.toString(), this);

        PS_SOURCE_TYPE = CloudBase.MIME2PSSOURCETYPE.get(this.mApp.mExtraMimeType) != null ? ((Integer) CloudBase.MIME2PSSOURCETYPE.get(mApp.mExtraMimeType)).intValue() : 1;
        this.mConvertCallback = callback;
    }

    //Monitors whether mPrintPreviewPage is past the last page,
    //and resets it to the first page if the value is not less than the number of pages.
    void resetPrintPreviewPage(int nTotalPage) {
        //mToPage is specified. 
        if (mToPage != -1) {
            // With a range, the wrap is measured from mFromPage. For example, with mFromPage 5 and
            // 3 pages, the counter moves 5, 6, 7, then 8 goes back to 5.
            if (mPrintPreviewPage - mFromPage >= nTotalPage) {
                mPrintPreviewPage = mFromPage;
            }
        } else {
            if (mPrintPreviewPage >= nTotalPage) {
                mPrintPreviewPage = 0;
            }
        }
    }

    //Returns true once every page in range has a finished (or failed) image.
    private boolean checkCompletePrintImage() {
        // For an Excel file without a range, the count is the sum of per-sheet output pages;
        // otherwise it is getThumbPreviewCount.
        int nTotalPage = getPrintCount();
        if (!CloudBase.EXCELMIMES.contains(mApp.mExtraMimeType) || mToPage != -1) {
            nTotalPage = getThumbPreviewCount();
        }

        if (mCreatedPrintPreviewPage < nTotalPage) {
            return false;
        }

        // The loop runs from mFromPage because PrintPageState expects absolute page numbers and
        // subtracts mFromPage itself.
        for (int i = mFromPage; i < mFromPage + nTotalPage; i++) {
            if (!mPrintState.isCreatedImage(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Falls back to the per-sheet sum of getPreviewCount only for an Excel file with no range;
     * every other case uses getThumbPreviewCount.
     */
    private int getPreviewTotalPage() {
        int nTotalPage = getPreviewCount();
        if((mToPage == -1 && !CloudBase.EXCELMIMES.contains(mApp.mExtraMimeType)) || (mToPage != -1)){
            nTotalPage = getThumbPreviewCount();
        }

        return nTotalPage;
    }

    //Returns the next page that still needs a print/preview image.
    //Throws InterruptedException once all pages have been created.
    private int getPrintPreviewPage() throws InterruptedException {
        // Every call restarts the scan at 0, or at mFromPage when a range is set, so the earliest
        // page that still needs an image wins.
        mPrintPreviewPage = 0;

        int nInitPage = mPrintPreviewPage;
        int nTotalPage = getPreviewTotalPage();

        if (mToPage != -1) {
            mPrintPreviewPage = mFromPage;
            nInitPage = mPrintPreviewPage;
        }

        // Each pass takes the current value, advances the counter and wraps it. For example, with
        // range 2..4 the values are 2, 3, 4, and then the counter wraps to 2, which completes a
        // lap.
        while (true) {
            int val = mPrintPreviewPage;
            mPrintPreviewPage++;
            resetPrintPreviewPage(nTotalPage);

            if (mToPage != -1) {
                if (val >= mFromPage && val <= mToPage) {
                    if (mPrintState.needCreateImage(val)) {
                        return val;
                    }
                }
            } else {
                if (mPrintState.needCreateImage(val)) {
                    return val;
                }
            }

            // A full lap found nothing to do. The method either ends the work or sleeps 100 ms
            // while pages still in progress may need more downloads.
            if (nInitPage == mPrintPreviewPage) {
                if (checkCompletePrintImage()) {
                    // Used as the end signal. It leaves procCreatePrintAndPreviewImage before that
                    // method's final event 4 and is caught in CreatePreviewRunnable.
                    throw new InterruptedException();
                }
                Thread.sleep(100L);
            }
        }
    }

    private void clearAllDownloadImageList(){
        // Asks the callback to clear its download list only when no page range is set.
        if(mToPage == -1){
            mConvertCallback.clearAllDownloadImageList();
        }
    }

    private boolean setOrientation() {

        // Tiling needs the orientation of the first source page. A false return makes
        // createNin1PrintImage report WAIT until page 0 has downloaded.
        if (mOrientation == -1 || mLayoutNum == 1) {
            if (mDownloadState == null || mDownloadState.length <= 0) {
                return false;
            }

            switch(mDownloadState[0]){
            case DOWNLOAD_STATE_NONE:
                // Page 0 has not downloaded yet: calls getJpegImage(0) and reports that the caller
                // should wait.
                mCloudOfficeConvert.getJpegImage(0);
                return false;
            case DOWNLOAD_STATE_COMPLETE:
                int tmpori = ImageUtility.getOrientation(mCloudOfficeConvert.getJpegImage(0));

                if (tmpori == -1) {
                    return false;
                }
                mOrientation = tmpori;
                break;
            default:
                // Page 0 failed to download, so orientation 0 is used and tiling can still
                // proceed.
                mOrientation = 0;
                break;
            }
        }
        return true;
    }

    /**
     * Writes the preview file for an output page from its print image. OutOfMemoryException
     * propagates and becomes RETRY, while I/O, null and argument errors return false, which
     * becomes ERROR.
     */
    private boolean createPreviewImage(int pageno) throws OutOfMemoryException {
        try {
            int sheetNumber = mCloudOfficeConvert.getSheetNoByPage(pageno);
            int pageNumber  = mCloudOfficeConvert.getPageNoByPage(pageno);

            // A negative sheet number means the document has no sheets, so the file name uses
            // sheet 0 and the page number itself.
            if (sheetNumber < 0) {
                sheetNumber = 0;
                pageNumber  = pageno;
            }
            String io_filename = String.format(CloudOfficeBase.PRINTIMGFORMAT, mApp.APP_UUID, sheetNumber, pageNumber);
            String out_filename = String.format(CloudOfficeBase.PREVIEWFORMAT, mApp.APP_UUID, sheetNumber, pageNumber);

            // For an Excel file with no range, only the first page of each sheet gets a rendered
            // preview. For example, sheet 1 page 0 renders but sheet 1 page 2 is skipped and still
            // counts as success.
            boolean isSheetThumb = CloudBase.EXCELMIMES.contains(mApp.mExtraMimeType) && mToPage == -1 && (sheetNumber >= 0 && pageNumber != 0);

            if (!isSheetThumb) {
                PreviewFactory.createPreviewFile(PS_SOURCE_TYPE, io_filename, out_filename, mPaperSize, mImagableSize, false, mColor, mPreviewSize.x, mPreviewSize.y);
            } 
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "createPreviewImage@1 pageno=" + pageno, e);
        } catch (NullPointerException e) {
            Logger.w(TAG, "createPreviewImage@2 pageno=" + pageno, e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "createPreviewImage@3 pageno=" + pageno, e);
        }
        return false;
    }

    private int create1in1PrintImage(File out_image_file, int pageno) {
        try {
            // 1-in-1 print images are a copy of the downloaded JPEG of the same page, looked up
            // relative to mFromPage.
            switch (mDownloadState[pageno - mFromPage]) {
            case DOWNLOAD_STATE_NONE:
                return CREATE_PRINT_IMAGE_RC_WAIT;
            case DOWNLOAD_STATE_COMPLETE:
                FileUtility.copyFile(out_image_file, mCloudOfficeConvert.getJpegImage(pageno));
                break;
            default:
                return CREATE_PRINT_IMAGE_RC_ERROR;
            }
        } catch (IOException e) {
            Logger.w(TAG, "create1in1PrintImage pageno=" + pageno, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        }
        // layout done
        mPrintState.setLayout(pageno, 1);

        return CREATE_PRINT_IMAGE_RC_OK;
    }

    private File[] getNeedImageFile(int pageno) {
        // Output page pageno covers tiling slots pageno*L to pageno*L+L-1. For example, with L=4
        // and pageno 2, the slots are 8..11, clipped to 8..9 when baseSelectedList has 10 entries.
        int st_index = pageno * mLayoutNum;
        int last_index = st_index + mLayoutNum - 1;
        File[] ret_file;

        // Returns null both for a page beyond the document and while any source is still
        // downloading; callers treat null as WAIT.
        if (st_index >= mTotalPage) {
            return null;
        }

        if (last_index >= baseSelectedList.size()) {
            last_index = baseSelectedList.size() - 1;
        }

        ret_file = new File[last_index - st_index + 1];
        boolean is_wait = false;
        for (int i = st_index; i <= last_index; i++) {
            // baseSelectedList translates a slot to its source page, and the slot is used directly
            // when the list is empty.
            int baseIndex = (baseSelectedList == null || baseSelectedList.size() == 0) ? i : (Integer)(baseSelectedList.get(i));
            switch (mDownloadState[baseIndex]) {
            case DOWNLOAD_STATE_NONE:
                is_wait = true;
                break;
            case DOWNLOAD_STATE_ERROR:
                // A failed source stays null in the array; createNin1PrintImage then marks the
                // layout incomplete but still tiles the remaining pages.
                ret_file[i - st_index] = null;
                break;
            default:
                ret_file[i - st_index] = mCloudOfficeConvert.getJpegImage(baseIndex);
                break;
            }
        }

        if (is_wait) {
            return null;
        }

        return ret_file;
    }

    private int procCreatePrintAndPreviewImage(int pageno) {
        // Pages already complete or in error count as done without touching
        // mCreatedPrintPreviewPage again.
        if (mPrintState.isCreatedImage(pageno)) {
            return CREATE_PRINT_IMAGE_RC_OK;
        }

        try {
            int rc = createPrintAndPreviewImage(pageno);
            if (rc != CREATE_PRINT_IMAGE_RC_OK) {
                return rc;
            }
            // The counter rises only here and in the give-up branch of the worker loop, once per
            // page.
            mCreatedPrintPreviewPage++;
        } catch (OutOfMemoryException e) {
            Logger.w(TAG, "procCreatePrintAndPreviewImage@1 no=" + pageno, e);
            return CREATE_PRINT_IMAGE_RC_RETRY;
        } catch (ImageException e) {
            Logger.w(TAG, "procCreatePrintAndPreviewImage@2 no=" + pageno, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        }

        return CREATE_PRINT_IMAGE_RC_OK;
    }

    private int createPrintImage(int pageno) {
        int sheetNumber = mCloudOfficeConvert.getSheetNoByPage(pageno); 
        int pageNumber = mCloudOfficeConvert.getPageNoByPage(pageno);

        if (sheetNumber < 0) {
            sheetNumber = 0;
            pageNumber = pageno;
        }

        String out_filename = String.format(CloudOfficeBase.PRINTIMGFORMAT, mApp.APP_UUID, sheetNumber, pageNumber);
        File out_file = new File(out_filename);

        // A non-empty print image from an earlier attempt is reused, so a retry after a preview
        // failure does not rebuild it.
        if (out_file.exists() && out_file.length() > 0) {
            return CREATE_PRINT_IMAGE_RC_OK;
        }

        if (mLayoutNum == 1) {
            return create1in1PrintImage(out_file, pageno);
        } else {
            return createNin1PrintImage(out_file, pageno);
        }
    }

    private int createNin1PrintImage(File out_image_file, int pageno) {
        try {
            boolean is_complete = true;

            // Both orientation and every source page must be ready before tiling; otherwise WAIT
            // keeps the worker on this page.
            if (setOrientation() == false) {
                return CREATE_PRINT_IMAGE_RC_WAIT;
            }
            File[] in_files = getNeedImageFile(pageno);
            if (in_files == null) {
                return CREATE_PRINT_IMAGE_RC_WAIT;
            }

            for (int i = 0; i < in_files.length; i++) {
                if (in_files[i] == null) {
                    is_complete = false;
                    break;
                }
            }

            // A null entry in in_files is passed to the tiler as it stands; a null bitmap result
            // is treated as an error.
            Bitmap bm = ImageUtility.getNin1Bitmap(in_files, mLayoutNum, mOrientation, mImagableSize);
            if(bm == null) {
                return CREATE_PRINT_IMAGE_RC_ERROR;
            }
            FileOutputStream fos = new FileOutputStream(out_image_file);
            // Writes the tiled page as JPEG at quality 100, and a false return from compress is
            // treated as an I/O failure.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException();
            }

            bm.recycle();
            fos.flush();
            fos.close();

            // layout done (1) or some source pages missing (2)
            if (is_complete) {
                mPrintState.setLayout(pageno, 1);
            } else {
                mPrintState.setLayout(pageno, 2);
            }
        } catch (IOException e) {
            Logger.w(TAG, "createNin1PrintImage@1 pageno=" + pageno, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        } catch (NullPointerException e) {
            Logger.w(TAG, "createNin1PrintImage@2 pageno=" + pageno, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        }
        return CREATE_PRINT_IMAGE_RC_OK;
    }

    // Page states: 0 = none, 1 = print image only, 2 = complete
    private int createPrintAndPreviewImage(int pageno) throws OutOfMemoryException, ImageException {
        // Two stages let a failed preview be retried without redoing the print image, because the
        // state stays 1 until the preview succeeds.
        if (mPrintState.getState(pageno) == 0) {
            int result = createPrintImage(pageno);
            if (result != CREATE_PRINT_IMAGE_RC_OK) {
                return result;
            }
            mPrintState.setState(pageno, 1);
        }

        if (mPrintState.getState(pageno) == 1) {
            if (createPreviewImage(pageno) == false) {
                return CREATE_PRINT_IMAGE_RC_ERROR;
            }
            mPrintState.setState(pageno, 2);
            if (mPrintState.getLayout(pageno) == 1) {
                // Event 3 carries result 0 for a fully tiled page and -201 when some source pages
                // were missing.
                super.dispatchEvent(3, 0, pageno);
            } else {
                super.dispatchEvent(3, -201, pageno);
            }
        }
        return CREATE_PRINT_IMAGE_RC_OK;
    }

    private void onResultGetImage(int result, Object data) {
        try {
            // data is the absolute page number. Null data, a null array before upload, or a page
            // outside the array throws an exception that is swallowed, so that event is dropped.
            int pageno = (Integer)data;
            if (result == 0) {
                mDownloadState[pageno - mFromPage] = DOWNLOAD_STATE_COMPLETE;
            } else {
                mDownloadState[pageno - mFromPage] = DOWNLOAD_STATE_ERROR;
            }
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Prepares the folders and per-page state when an upload succeeds, and on failure resets the
     * page counters and stops the worker.
     */
    private void onResultUpload(int result, Object data) {
        if (result == 0) {
            try {
                //Preparing Preview folder
                PREVIEWORGFOLDER.mkdirs();
                // Clears only this app's files, filtered by the APP_UUID string, in each of the
                // three image folders before new images are made.
                FileUtility.deleteFileInDirectory(PREVIEWORGFOLDER, mApp.APP_UUID.toString(), null);
                FileUtility.createNoImageFile(PREVIEWORGFOLDER);
                PREVIEWFOLDER.mkdirs();
                FileUtility.deleteFileInDirectory(PREVIEWFOLDER, mApp.APP_UUID.toString(), null);
                FileUtility.createNoImageFile(PREVIEWFOLDER);
                PRINTIMGFOLDER.mkdirs();
                FileUtility.deleteFileInDirectory(PRINTIMGFOLDER, mApp.APP_UUID.toString(), null);
                FileUtility.createNoImageFile(PRINTIMGFOLDER);

                int totale_page = (Integer)data;
                if(totale_page > 0){//totale_page is not illegal.
                    // Output pages are rounded up. For example, 10 source pages at 4-up give 3
                    // PrintPageState slots.
                    mPrintState = new PrintPageState(this, (totale_page + mLayoutNum - 1) / mLayoutNum);
                    mDownloadState = new int[totale_page];
                    for (int i = 0; i < mDownloadState.length; i++) {
                        mDownloadState[i] = DOWNLOAD_STATE_NONE;
                    }
                    // mTotalPage is set after both arrays exist, because the worker starts as soon
                    // as waitFileUploaded sees a positive count.
                    mTotalPage = totale_page;
                    mFromPage = mCloudOfficeConvert.getXlsFromPage();
                    mToPage = mCloudOfficeConvert.getXlsToPage();
                    super.dispatchEvent(2, result, data);
                }
                else{
                    Logger.w(TAG, String.format("onResultUpload totale page is illegal _totalpage = %d", totale_page));
                    // A page count of zero or less, or a null value while preparing, is turned
                    // into failure result -8 and handled by the block below.
                    result = -8;
                }
            } catch (NullPointerException e) {
                Logger.w(TAG, "onResultUpload", e);
                result = -8;
            }
        }

        if (result != 0) {
            mTotalPage = 0;
            mFromPage = 0;
            mToPage = -1;
            // Every later getPageState call reports an error, and the worker is stopped after the
            // failure event is sent.
            mUploadError = true;
            super.dispatchEvent(2, result, data);
            stopCreateImage();
        }
        return;
    }

    private void onResultDone(int result, Object data) {
        mDoneResult = result;
        if(mDownloadState != null){
            // Pages still waiting when the converter finishes become errors, so the worker stops
            // returning WAIT for them and moves on to retries and give-up.
            for (int i = 0; i < mDownloadState.length; i++) {
                if (mDownloadState[i] == DOWNLOAD_STATE_NONE) {
                    mDownloadState[i] = DOWNLOAD_STATE_ERROR;
                }
            }
        }
    }

    final boolean waitFileUploaded() {
        try {
            // Polls every 100 ms. It returns false when interrupted, and CreatePreviewRunnable
            // then skips the creation loop.
            while (!Thread.currentThread().isInterrupted()) {
                if (mTotalPage > 0) {
                    return true;
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Logger.d(TAG, "waitFileUploaded ", e);
        }
        return false;
    }

    /**
     * Worker loop: builds pages until all are done or the thread is interrupted, then sends event
     * 4 with mDoneResult.
     */
    final void procCreatePrintAndPreviewImage() throws InterruptedException {
        int rc = CREATE_PRINT_IMAGE_RC_OK;
        int pageno = 0;
        int retry_cnt = 0;

        // With a range, getTotalPage makes mTotalPage the range length; for example, range 3..7
        // gives 5.
        mTotalPage = getTotalPage();
        mFromPage = mCloudOfficeConvert.getXlsFromPage();
        mToPage = mCloudOfficeConvert.getXlsToPage();

        clearAllDownloadImageList();

        while (!Thread.currentThread().isInterrupted() && !checkCompletePrintImage()) {
            // pick the next page after a page is finished or when a page was requested
            if (mRequestPrintPreviewPage || rc == CREATE_PRINT_IMAGE_RC_OK) {
                mRequestPrintPreviewPage = false;
                pageno = getPrintPreviewPage();
                retry_cnt = 0;
            }

            rc = procCreatePrintAndPreviewImage(pageno);
            switch (rc) {
            case CREATE_PRINT_IMAGE_RC_WAIT:
                // Waiting for downloads resets the retry count, so only real failures move toward
                // giving up.
                Thread.sleep(100);
                retry_cnt = 0;
                break;
            case CREATE_PRINT_IMAGE_RC_ERROR:
            case CREATE_PRINT_IMAGE_RC_RETRY:
                // retry_cnt goes 1, 2, 3 on the first three failures, and the fourth failure gives
                // up on the page.
                if (retry_cnt >= 3) {
                    // Giving up marks the page as error with an incomplete layout, counts it as
                    // done, sends event 3 with -200, and forces OK so the next page is chosen.
                    mPrintState.setState(pageno, 3);
                    mPrintState.setLayout(pageno, 2);
                    mCreatedPrintPreviewPage++;
                    super.dispatchEvent(3, -200, pageno);
                    rc = CREATE_PRINT_IMAGE_RC_OK;
                    break;
                } else {
                    retry_cnt++;
                }
                Thread.sleep(100);
                break;
            case CREATE_PRINT_IMAGE_RC_OK:
                break;
            }
        }

        super.dispatchEvent(4, mDoneResult, null);
    }

    private boolean setExcelSetting( PrintSettingInfo setting ){
        boolean change = false;

        // Only Excel documents compare scaling, orientation and paper type against the live
        // values; the new values are staged in the reserve fields.
        if ( CloudBase.EXCELMIMES.contains( mApp.mExtraMimeType ) ){
            int xlsScaling = setting.getXlsScaling();
            change = (mXlsScaling != xlsScaling) || change;

            int xlsOrientation = setting.getXlsOrientation();
            change = (mXlsOrientation != xlsOrientation) || change;

            int xlsPaperType = setting.getPaperSize();
            change = (mXlsPaperType != xlsPaperType) || change;

            mXlsScaling_reserve = xlsScaling;
            mXlsOrientation_reserve = xlsOrientation;
            mXlsPaperType_reserve = xlsPaperType;
        }

        return change;
    }

    private int getTotalCount(List pathList){
        int totalCount = pathList.size();
        // A non-empty selection replaces the path count as the number of sources to tile.
        if (baseSelectedList != null && baseSelectedList.size() != 0) {
            totalCount = baseSelectedList.size();
        }
        return totalCount;
    }

    private File[] getNeedFile(int needCount, int index, List pathList,int firstIndex){
        File[] _files = new File[needCount];
        for (int i = 0; i < needCount; i++) {
            // Maps through baseSelectedList only while the selection is longer than the output
            // index firstIndex; otherwise the pathList position is used directly.
            if (baseSelectedList != null && baseSelectedList.size() > firstIndex) {
                _files[i] = new File((String)pathList.get(((Integer)baseSelectedList.get(index + i)).intValue()));
            } else {
                _files[i] = new File((String)pathList.get(index + i));
            }
        }
        return _files;
    }




    /**
     * Copies each input file to the print-image name for its position in sheetNumber. retList gets
     * one true or false per file in order, and the returned array holds every destination even
     * when a copy failed.
     */
    File[] create1in1PrintImage(List pathList, int sheetNumber, List retList) {

        File[] _files = new File[pathList.size()];
        File in_file;
        
        for (int i = 0; i < _files.length; i++) {
            in_file = new File((String)pathList.get(i));
            
            _files[i] = new File(String.format(CloudOfficeBase.PRINTIMGFORMAT, mApp.APP_UUID, sheetNumber, i));
            try {
                FileUtility.copyFile(_files[i], in_file);
                retList.add(true);
            } catch (IOException e) {
                retList.add(false);
                e.printStackTrace();
            }
        }
        return _files;

    }

    Bitmap getNin1Bitmap(File[] filelist, int splitNumber, int orientation){
      Bitmap ret = null;
      try {
          ret = ImageUtility.getNin1Bitmap(filelist, splitNumber, orientation, mImagableSize);
      } catch (Exception e) {
          // ImageUtility throws ImageException and OutOfMemoryException undeclared (SneakyThrows).
          e.printStackTrace();
          if (e instanceof OutOfMemoryException) {
              // retry once after a short pause
              try {
                  Thread.sleep(200);
                  ret = ImageUtility.getNin1Bitmap(filelist, splitNumber, orientation, mImagableSize);
              } catch (Exception e1) {
                  e1.printStackTrace();
              }
          }
      }
      return ret;
  }
    
    /**
     * Tiles the input paths splitNumber at a time into print images for one sheet and appends one
     * result per output page to retList. It returns null for an empty or null list.
     */
    File[] createNin1PrintImage(List pathList, int sheetNumber, int splitNumber, List retList) {
        if (pathList == null || pathList.size() <= 0) {
            return null;
        }

        int totalCount = getTotalCount(pathList);

        int index = 0;
        int needCount;
        File[] _files;
        Bitmap _bitmap;

        // The orientation of the first input file is used for every tiled page.
        int orientation = ImageUtility.getOrientation(new File((String) pathList.get(0)));

        File out_file;

        // Output count rounds up. For example, 10 sources at 4-up give 3 pages with needCount 4,
        // 4, then 2 from the modulo branch.
        _files = new File[(totalCount + splitNumber - 1) / splitNumber];

        for (int i = 0; i < _files.length; i++) {
            out_file = new File(String.format(CloudOfficeBase.PRINTIMGFORMAT, mApp.APP_UUID, sheetNumber, i));
            _files[i] = out_file;
            needCount = totalCount - index;
            if (needCount / splitNumber > 0) {
                needCount = splitNumber;
            } else {
                needCount %= splitNumber;
            }
            File[] printPageList = getNeedFile(needCount, index, pathList,i);
            index += needCount;
            
            _bitmap = getNin1Bitmap(printPageList, splitNumber, orientation);
            // A failed tile still leaves its destination in the returned array; only retList
            // records the failure.
            if(_bitmap == null){
                retList.add(false);
                continue;
            }
            try {
                FileOutputStream fos = new FileOutputStream(out_file);
                if (!_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException();
                }
                _bitmap.recycle();
                fos.flush();
                fos.close();

                retList.add(true);
            }catch(FileNotFoundException fe){
                retList.add(false);
                fe.printStackTrace();
                }catch (IOException e) {
                    retList.add(false);
                    e.printStackTrace();
                    }
        }
        return (_files);
    }
    /**
     * Copies excelPicPath over the preview file of page no and returns the input file. Copy errors
     * are only printed, and getPreviewImage may start the worker when the preview is missing.
     */
    public File createSheetThumbImage(String excelPicPath, int no) {
        File retFile;
        File inFile = new File(excelPicPath);
        File outFile = getPreviewImage(no);

        retFile = inFile;

        try {
            FileUtility.copyFile(outFile, inFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retFile;

    }
    public File[] createPrintImage(PrintSettingInfo settingInfo, int sheetNumber, List inputFileList, List retList) {
        PRINTIMGFOLDER.mkdirs();
        // Clears this app's print images first, so numbering restarts at 0 for this sheet.
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PRINTIMGFOLDER, mApp.APP_UUID.toString(), null);
        FileUtility.createNoImageFile(CloudOfficeBase.PRINTIMGFOLDER);

        mDpi = settingInfo.getDpiValue();

        // Layout 0 means 1-in-1 copying. Otherwise the imagable size is set in pixels at the
        // current DPI; for example, 8 inches at 300 dpi gives 2400.
        if (settingInfo.getLayout() == 0) { 
            return (create1in1PrintImage(inputFileList, sheetNumber, retList));
        } else {
            int splitNumber = printSettingInfo2LauoutNum(settingInfo);
            mImagableSize.x = ((int) (settingInfo.getDrawWidthInch() * mDpi));
            mImagableSize.y = ((int) (settingInfo.getDrawHeightInch() * mDpi));
            return (createNin1PrintImage(inputFileList, sheetNumber, splitNumber, retList));
        }
    }

    /**
     * Sets the live paper and imagable sizes directly, unlike setPrintSetting, which only stages
     * them. retList must already hold one entry per input, because only failures overwrite it
     * through set(i, false).
     */
    public File[] createPreviewImage(PrintSettingInfo settingInfo, int width, int height, List inputFileList, List retList) {
        PREVIEWFOLDER.mkdirs();
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PREVIEWFOLDER, mApp.APP_UUID.toString(), null);
        FileUtility.createNoImageFile(CloudOfficeBase.PREVIEWFOLDER);

        mDpi = settingInfo.getDpiValue();
        mPaperSize.x = ((int) (settingInfo.getPaperWidthInch() * mDpi));
        mPaperSize.y = ((int) (settingInfo.getPaperHeightInch() * mDpi));
        mImagableSize.x = ((int) (settingInfo.getDrawWidthInch() * mDpi));
        mImagableSize.y = ((int) (settingInfo.getDrawHeightInch() * mDpi));

        File[] retFile = new File[inputFileList.size()];

        int colorstate = settingInfo.getColor();
        for(int i = 0; i < inputFileList.size(); i++){
            String srcPath = (String)inputFileList.get(i);
            String previewPath = srcPath.replace("/print/", "/preview/").replace(JPQ, PNQ);
            retFile[i] = new File(previewPath);
            try {
                PreviewFactory.createPreviewFile(PS_SOURCE_TYPE, srcPath, previewPath, mPaperSize, mImagableSize, false, colorstate, width, height);
            } catch (OutOfMemoryException e) {
                // One retry after SLEEP_TIME; a second failure marks the entry false and the loop
                // continues with the next file.
                try {
                    Thread.sleep(SLEEP_TIME);
                    PreviewFactory.createPreviewFile(PS_SOURCE_TYPE, srcPath, previewPath, mPaperSize, mImagableSize, false, colorstate, width, height);
                } catch (OutOfMemoryException e1) {
                    e1.printStackTrace();
                    retList.set(i, false);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    retList.set(i, false);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    retList.set(i, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                retList.set(i, false);
            }
        }
        return (retFile);
    }

    public int getDPI() {
        return mDpi;
    }

    public int getThumbCount(){
    	if (mToPage == -1) {
    		return mTotalPage;
    	} else {
    		return mToPage - mFromPage + 1;
    	}
    }

    public int getThumbPreviewCount() {
        // For N-in-1, the count comes from the selection rounded up; for example, 10 selected
        // pages at 4-up give 3 tiled pages.
        if (mLayoutNum == 1) {
            return mTotalPage;
        } else {
            return (baseSelectedList.size() + mLayoutNum - 1) / mLayoutNum;
        }
    }

    public int getPreviewCount() {
        int pagecnt;

        if (CloudBase.EXCELMIMES.contains(mApp.mExtraMimeType)) {
            // Rounds each sheet separately. For example, sheets of 5 and 3 pages at 2-up give
            // 3+2=5 instead of 4.
            if(mToPage == -1){
                int sheetpage[] = mCloudOfficeConvert.getAllSheetPagesFromExcelPrinterSettingList();
                int totalpage = 0;
                
                if (sheetpage != null) {
                    for (int i = 0; i < sheetpage.length; i++) {
                        totalpage += (sheetpage[i] + mLayoutNum - 1) / mLayoutNum;
                    }
                }
                return totalpage;
            }
            else{
                // Unlike getPrintCount, this branch also refreshes mFromPage and mToPage from the
                // converter before computing the range length.
                mFromPage = mCloudOfficeConvert.getXlsFromPage();
                mToPage = mCloudOfficeConvert.getXlsToPage();
                pagecnt = mToPage - mFromPage + 1;
            }
        } else { //non-Excel documents
        	pagecnt = mTotalPage;
        }
        return (pagecnt + mLayoutNum - 1) / mLayoutNum;
    }
    
    public int getPrintCount() {
        int pagecnt;

        if (CloudBase.EXCELMIMES.contains(mApp.mExtraMimeType)) {
            if(mToPage == -1){
                int sheetpage[] = mCloudOfficeConvert.getAllSheetPagesFromExcelPrinterSettingList();
                int totalpage = 0;
                
                if (sheetpage != null) {
                    for (int i = 0; i < sheetpage.length; i++) {
                        totalpage += (sheetpage[i] + mLayoutNum - 1) / mLayoutNum;
                    }
                }
                return totalpage;
            }
            else{
                pagecnt = mToPage - mFromPage + 1;
            }
        } else {
            pagecnt = mTotalPage;
        }

        return (pagecnt + mLayoutNum - 1) / mLayoutNum;
    }
    
    public int getPageState(int pageno) {
        // Checks run in order: an upload failure first, then no state yet, then out of range.
        // State 3, or an error value from PrintPageState, ends up as PAGE_STATE_ERROR.
        if (mUploadError) {
            return PAGE_STATE_ERROR;
        }
        if (mPrintState == null) {
            return PAGE_STATE_NONE;
        }
        if (pageno < 0 || pageno >= mPrintState.getPageNum()) {
            return PAGE_STATE_OUT_OF_RANGE;
        }

        switch (mPrintState.getState(pageno)) {
        case 0:
        case 1:
            return PAGE_STATE_UPLOADED;
        case 2:
            // A complete page whose tiling lacked some sources is reported as a warning rather
            // than complete.
            if (mPrintState.getLayout(pageno) == 1) {
                return PAGE_STATE_COMPLETE;
            } else {
                return PAGE_STATE_WARNING;
            }
        default:
            return PAGE_STATE_ERROR;
        }
    }

    public File getThumbImage(int pageno) {
        return new File(String.format(CloudOfficeBase.THUMB4SELECTFORMAT, mApp.APP_UUID, pageno));
    }

    /**
     * Returns the path at once, whether or not the file exists. When the preview is missing, it
     * also goes through getPrintImage, which starts the worker if needed, and flags a page
     * request.
     */
    public File getPreviewImage(int pageno) {
        int sheetNoByPage = mCloudOfficeConvert.getSheetNoByPage(pageno);
        int pageNoByPage = mCloudOfficeConvert.getPageNoByPage(pageno);

        if (sheetNoByPage < 0) {
            sheetNoByPage = 0;
            pageNoByPage = pageno;
        }
        String verInNumberFormat = String.format(PREVIEWFORMAT, mApp.APP_UUID, sheetNoByPage, pageNoByPage);
        File was_verInNumber = new File(verInNumberFormat);

        if (!was_verInNumber.exists()) {
            getPrintImage(pageno);
            mPrintPreviewPage = pageno;
            mRequestPrintPreviewPage = true;
        }

        return was_verInNumber;
    }

    public File getPrintImage(int pageno) {
        int sheetNoByPage = mCloudOfficeConvert.getSheetNoByPage(pageno);
        int pageNoByPage = mCloudOfficeConvert.getPageNoByPage(pageno);

        if (sheetNoByPage < 0) {
            sheetNoByPage = 0;
            pageNoByPage = pageno;
        }
        File out_image_file = new File(String.format(CloudOfficeBase.PRINTIMGFORMAT, mApp.APP_UUID, sheetNoByPage, pageNoByPage));
        // Any request for a print image starts the worker when none is running.
        if (mLoopThread == null || !mLoopThread.isAlive()) {
            startCreateImage();
        }

        if (!out_image_file.exists()) {
            mPrintPreviewPage = pageno;
            mRequestPrintPreviewPage = true;
        }

        return out_image_file;
    }

    /**
     * These getters return null both before upload and, through PrintPageState, when no page
     * matches. The returned indexes count from 0, not from mFromPage.
     */
    public int[] getErrorImages() {
        if (mPrintState == null) {
            return null;
        }

        return mPrintState.getErrorImages();
    }

    public int[] getWarningImages() {
        if (mPrintState == null) {
            return null;
        }

        return mPrintState.getWarningImages();
    }

    public int[] getErrorOrWarningImages() {
        if (mPrintState == null) {
            return null;
        }

        return mPrintState.getErrorOrWarningImages();
    }

    public int[] getSuccededImages() {
        if (mPrintState == null) {
            return null;
        }

        return mPrintState.getSuccededImages();
    }

    public int[] getDoneImages() {
        if (mPrintState == null) {
            return null;
        }

        return mPrintState.getDoneImages();
    }

    /**
     * pageno -1 makes every page printable; any other value keeps only that page. needCreateImage
     * skips pages turned off here.
     */
    public void setPrintPage(int pageno) {
        for (int i = 0; i < mPrintState.getPageNum(); i++) {
            if (pageno == i || pageno == -1) {
                setVisiblity(i, true);
            } else {
                setVisiblity(i, false);
            }
        }
    }

    public void setVisiblity(int pageno, boolean visiblity) {
        mPrintState.setPrintOut(pageno, visiblity);
    }

    /**
     * True only when the new setting switches to 1-in-1 from a different layout.
     */
    public boolean settingToLayoutNum1in1(PrintSettingInfo settingInfo) {
        boolean isChanged = false;
        int newLayoutNum = printSettingInfo2LauoutNum(settingInfo);

        if (mLayoutNum != newLayoutNum) {
            isChanged = true;
        }

        if (newLayoutNum == 1 && isChanged) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * return boolean values indicates whether the print settings had changed or not.
     * @param settingInfo
     * @return true if the settings had changed, false if else.
     */
    public boolean setPrintSetting(PrintSettingInfo settingInfo, int height_w, int width_h) {
        // Compares new values with the live settings and stages them in the reserve fields; mDpi,
        // however, takes the new value immediately. The result is true when anything differs,
        // including Excel settings.
        int new_dpi = settingInfo.getDpiValue();
        int new_color = settingInfo.getColor();
        int new_layout_num = printSettingInfo2LauoutNum(settingInfo);
        int new_imagable_x = (int) (settingInfo.getDrawWidthInch() * new_dpi);
        int new_imagable_y = (int) (settingInfo.getDrawHeightInch() * new_dpi);
        boolean new_borderless = settingInfo.getBorderless();

        boolean ret = false;

        if (mDpi != new_dpi) {
            ret = true;
        }

        if (mColor != new_color || mLayoutNum != new_layout_num || mBorderless != new_borderless) {
            ret = true;
        }

        if (mImagableSize.x != new_imagable_x || mImagableSize.y != new_imagable_y) {
            ret = true;
        }

        // setExcelSetting is called first so that it always runs and stages the Excel values even
        // when ret is already true.
        ret = setExcelSetting(settingInfo) || ret;

        mDpi = new_dpi;
        mColor_reserve = new_color;
        mLayoutNum_reserve = new_layout_num;
        mImagableSize_reserve.x = new_imagable_x;
        mImagableSize_reserve.y = new_imagable_y;
        mBorderless_reserve = new_borderless;
        mPaperSize_reserve.x = ((int) (settingInfo.getPaperWidthInch() * new_dpi));
        mPaperSize_reserve.y = ((int) (settingInfo.getPaperHeightInch() * new_dpi));
        // preview x gets the smaller, y the larger dimension
        if(height_w < width_h){
            mPreviewSize_reserve.x = height_w;
            mPreviewSize_reserve.y = width_h;
        }
        else {
            mPreviewSize_reserve.x = width_h;
            mPreviewSize_reserve.y = height_w;
        }
        Logger.i(TAG, String.format("office::setPrintSetting\nmDpi=%d\nmImagableSize=(%d,%d)\nmPaperSize=(%d,%d)", mDpi, mImagableSize_reserve.x, mImagableSize_reserve.y, mPaperSize_reserve.x, mPaperSize_reserve.y));
        Logger.i(TAG, String.format("office::setPrintSetting(dpi=%d) change=%s", settingInfo.getDpi(), Boolean.valueOf(ret)));
        return ret;
    }

    public boolean getIsTotalPageChanged(PrintSettingInfo settingInfo) {
        // Uses mDpi as it stands, which setPrintSetting has already updated to the new DPI.
        int new_imagable_x = (int) (settingInfo.getDrawWidthInch() * mDpi);
        int new_imagable_y = (int) (settingInfo.getDrawHeightInch() * mDpi);

        if (mImagableSize.x != new_imagable_x || mImagableSize.y != new_imagable_y) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isLayoutHasChanged(PrintSettingInfo settingInfo) {
        return mLayoutNum != printSettingInfo2LauoutNum(settingInfo);
    }
    
    public boolean isGetNewDatas(PrintSettingInfo setting) {
        int layout = printSettingInfo2LauoutNum(setting);

        return mImagableSize.x != (int) (setting.getDrawWidthInch() * mDpi) || mImagableSize.y != (int) (setting.getDrawHeightInch() * mDpi) || mLayoutNum != layout;
    }

    private int printSettingInfo2LauoutNum(PrintSettingInfo settingInfo) {
        // Maps the setting's layout code to pages per sheet: 1 becomes 2, 2 becomes 4, and any
        // other value becomes 1.
        int laout = 1;
        switch (settingInfo.getLayout()) {
        case 1:
            laout = 2;
            break;
        case 2:
            laout = 4;
            break;
        default:
            break;
        }
        return laout;
    }

    public void notifyPreferenceChanged() {
        // The worker is stopped before live settings and page states change under it.
        stopCreateImage();
        mColor = mColor_reserve;
        mLayoutNum = mLayoutNum_reserve;
        // The live fields take copies of the reserve Point objects, so later calls to
        // setPrintSetting do not touch the live sizes.
        mImagableSize = new Point(mImagableSize_reserve);
        mPaperSize = new Point(mPaperSize_reserve);
        mPreviewSize = new Point(mPreviewSize_reserve);
        mBorderless = mBorderless_reserve;

        if (mXlsScaling != mXlsScaling_reserve) {
            // A changed Excel scaling, orientation or paper type zeroes the page count, so a
            // restarted worker waits in waitFileUploaded for a new upload event.
            mTotalPage = 0;
        }
        mXlsScaling = mXlsScaling_reserve;

        if (mXlsOrientation != mXlsOrientation_reserve) {
            mTotalPage = 0;
        }
        mXlsOrientation = mXlsOrientation_reserve;

        if (mXlsPaperType_reserve != mXlsPaperType) {
            mTotalPage = 0;
        }
        mXlsPaperType = mXlsPaperType_reserve;

        if (mPrintState != null) {
            // Resets every page state for the new layout. For example, 10 pages at 4-up give 3
            // slots, and a zeroed count leaves the arrays empty.
            mPrintState.setPageNum((mTotalPage + mLayoutNum - 1) / mLayoutNum);
        }

        PREVIEWFOLDER.mkdirs();
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PREVIEWFOLDER, mApp.APP_UUID.toString(), null);
        FileUtility.createNoImageFile(CloudOfficeBase.PREVIEWFOLDER);

        PRINTIMGFOLDER.mkdirs();
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PRINTIMGFOLDER, mApp.APP_UUID.toString(), null);
        FileUtility.createNoImageFile(CloudOfficeBase.PRINTIMGFOLDER);

        // Folders and the done counter are cleared together so the restarted worker rebuilds every
        // page from scratch.
        mCreatedPrintPreviewPage = 0;
        startCreateImage();
    }

    private void startCreateImage() {
        if (mLoopThread == null || !mLoopThread.isAlive()) {
            mLoopThread = new Thread(new CreatePreviewRunnable(this));
            mLoopThread.start();
        }
    }

    /**
     * Interrupts the worker and waits up to 10 seconds for it, then drops the reference even if
     * the thread is still running.
     */
    public void stopCreateImage() {
        if (mLoopThread != null) {
            if (mLoopThread.isAlive()) {
                try {
                    mLoopThread.interrupt();
                    mLoopThread.join(10000);
                } catch (InterruptedException e) {
                    Logger.d(TAG, "stopCreateImage", e);
                }
            }
            mLoopThread = null;
        }
    }

    int getTotalPage() {
        if (mToPage != -1) {
            return mToPage - mFromPage + 1;
        } else {
            return mTotalPage;
        }

    }

    @Override
    public void abort() {
        super.abort();
        stopCreateImage();

        // Returns to the state before upload. Color, layout, borderless, DPI and Excel paper type
        // are left as they are.
        mOrientation = -1;
        mPrintPreviewPage = 0;
        mImagableSize.set(0, 0);
        mPaperSize.set(0, 0);

        mTotalPage = 0;
        mFromPage = 0;
        mToPage = -1;
        mXlsOrientation = -1;
        mXlsScaling = -1;

        mXlsOrientation_reserve = -1;
        mXlsScaling_reserve = -1;

        mUploadError = false;
        mRequestPrintPreviewPage = false;
        mPrintState = null;
        mDownloadState = null;
        mDoneResult = 0;
    }

    // Event types: 2 = upload, 3 = get image, 4 = done
    @Override
    public void onResult(int type, int result, Object data) {
        switch (type) {
        case 2:
            onResultUpload(result, data);
            break;
        case 3:
            onResultGetImage(result, data);
            break;
        case 4:
            onResultDone(result, data);
            break;
        }
    }

    public List getBaseSelectedList(){
        return baseSelectedList;
    }

    public void setPriorityImage(int pageno){
        // Passes the current layout number with the page so the converter can take it into account
        // for this request.
        Logger.d(TAG, "setPriorityImage(" + pageno + ") ");
        mCloudOfficeConvert.setPriorityImage(pageno, mLayoutNum);
    }

    public void setBaseSelectedList(){
        setBaseSelectedList(mTotalPage);
    }

    /**
     * Fills the selection with the identity mapping 0..totalCount-1, so that every source page is
     * used in order.
     */
    public void setBaseSelectedList(int totalCount){
        baseSelectedList.clear();
        for(int i=0; i< totalCount; i++){
            baseSelectedList.add(i);
        }
    }

    public void setSelectedPageList(List selectedList){
        selectedPageList = selectedList;
    }
    public void changeBaseSelectedList(){
        // Copies the old mapping first because the list is cleared before being rebuilt from it.
        int length = baseSelectedList.size();
        int[] _tmp = new int[length];
        for(int i=0; i< length; i++){
            _tmp[i] = (Integer)baseSelectedList.get(i);
        }
        baseSelectedList.clear();

        if(mLayoutNum == 1){
            Iterator iterator = selectedPageList.iterator();
            while (iterator.hasNext()){
                baseSelectedList.add(iterator.next());
            }
        }else{
            Iterator iterator = selectedPageList.iterator();
            int start = 0;
            int end = 0;

            // Each selected output page expands to its group of source entries, clipped at the
            // end. For example, with 2-up, old mapping [0..4] and selection [0,2], the result is
            // [0,1,4].
            while(iterator.hasNext()){
                Object value = iterator.next();
                start = ((Integer)value).intValue()*mLayoutNum;
                end = start + mLayoutNum - 1;

                if(end >= length){
                    end = length - 1;
                }

                for(; start<= end; start++){
                    baseSelectedList.add(_tmp[start]);
                }
            }
        }


    }

    

    /**
     * Ends work, unregisters from the converter, and deletes this app's image files on a separate
     * thread so the caller does not wait.
     */
    public void shutdown() {
        abort();
        mCloudOfficeConvert.removeEventListener(toString(), null);
        new Thread(mDeletePreviewFolderRunnable, "CloudOfficePreview#shutdown").start();
    }

    /**
     * Same as shutdown but keeps the image files.
     */
    public void shutdownPart() {
        abort();
        mCloudOfficeConvert.removeEventListener(toString(), null);
    }

    /**
     * Same as shutdown but deletes all files in the image folders, not only this app's.
     */
    public void shutdownAll() {
        abort();
        mCloudOfficeConvert.removeEventListener(toString(), null);
        new Thread(mDeleteAllPreviewFolderRunnable, "CloudOfficePreview#shutdownAll").start();
    }

	/**
	 * Unregistering also stops the worker thread.
	 */
	@Override
	public void removeEventListener(String tag, AsyncResult caller) {
		super.removeEventListener(tag, caller);
        stopCreateImage();
	}

}
