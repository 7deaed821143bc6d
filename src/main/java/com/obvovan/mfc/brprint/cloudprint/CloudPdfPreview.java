/*
 * Turns a PDF converted by a cloud service into per-sheet print and preview images. The converter
 * reports back through onResult: the upload result sets the source page count and allocates the
 * download and sheet state, each per-page JPEG result updates mDownloadState, and the final result
 * marks pages that never arrived as failed. A background worker waits until mTotalPage is
 * positive, then walks the output sheets round-robin. For each sheet it builds a print image,
 * either by copying the page's JPEG for 1-in-1 or by combining 2 or 4 pages for N-in-1, renders a
 * preview from it, and reports progress through dispatchEvent. New settings go into the *_reserve
 * fields through setPrintSetting and only take effect in notifyPreferenceChanged, which stops the
 * worker, wipes the output folders and starts it again.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Process;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.generic.ImageException;
import com.obvovan.mfc.brprint.generic.ImageUtility;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.print.PreviewFactory;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.print.PrintSettingItems;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudPdfPreview extends CloudPdfBase implements CloudPdfBase.AsyncResult, PrintSettingItems {

    /**
     * Results of one attempt at a sheet: WAIT means the source pages are not ready yet and does
     * not count as a failure, RETRY comes from running out of memory, and RETRY and ERROR both
     * count toward the per-sheet failure limit in the worker loop.
     */
    private static final int CREATE_PRINT_IMAGE_RC_ERROR    = -3;
    private static final int CREATE_PRINT_IMAGE_RC_OK       =  0;
    private static final int CREATE_PRINT_IMAGE_RC_RETRY    = -2;
    private static final int CREATE_PRINT_IMAGE_RC_WAIT     = -1;

    /**
     * Download state of each source page, stored in mDownloadState and indexed by source page
     * number.
     */
    private static final int DOWNLOAD_STATE_COMPLETE        = 1;
    private static final int DOWNLOAD_STATE_ERROR           = 2;
    private static final int DOWNLOAD_STATE_NONE            = 0;

    /**
     * Values returned by getPageState to callers, derived from the sheet state and layout result
     * in PrintPageState.
     */
    public static final int PAGE_STATE_COMPLETE     = 3;
    public static final int PAGE_STATE_ERROR        = 5;
    public static final int PAGE_STATE_NONE         = 0;
    public static final int PAGE_STATE_OUT_OF_RANGE = 6;
    public static final int PAGE_STATE_UPLOADED     = 1;
    public static final int PAGE_STATE_WARNING      = 4;

    public static final String TAG = "CloudPdfPreview";

    /**
     * One entry per source page, created when the upload succeeds; it is null before that and
     * again after abort.
     */
    private int[]                mDownloadState;
    /**
     * Indexed by output sheet rather than by source page; its size is the page count divided by
     * the layout count, rounded up.
     */
    private PrintPageState       mPrintState;

    private CloudPdfConvert mCloudPdfConvert = null;

    /**
     * Source page count; it stays 0 until an upload succeeds, and waitPDFUploaded polls it to know
     * when the worker may start.
     */
    private int mTotalPage = 0;
    private boolean mUploadError = false;
    /**
     * Result of the converter's completion callback, passed on in the final event 4 that the
     * worker sends.
     */
    private int mDoneResult = 0;

    /** 現在の設定  **/
    private int   mColor        = 1;
    private int   mLayoutNum    = 1;
    private Point mPaperSize    = new Point(0, 0);
    private Point mImagableSize = new Point(0, 0);
    private Point mPreviewSize  = new Point(0, 0);
    private boolean mBorderless = false;
    private int   mOrientation  = -1;
    /**
     * Used to turn the inch sizes of the setting into pixels; setPrintSetting updates it at once,
     * not through a reserve field.
     */
    private int   mDpi          = 150;

    /** 次回更新の設定  **/
    private int   mColor_reserve        = 1;
    private int   mLayoutNum_reserve    = 1;
    private final Point mPaperSize_reserve    = new Point(0, 0);
    private final Point mImagableSize_reserve = new Point(0, 0);
    private final Point mPreviewSize_reserve  = new Point(0, 0);
    private boolean mBorderless_reserve = false;

    /* Print Preview Processor */
    private Thread mLoopThread = null;
    /**
     * Round-robin cursor over the sheets; getPrintImage and getPreviewImage move it so that a
     * requested sheet is built next.
     */
    private int mPrintPreviewPage = 0;
    /**
     * Number of sheets finished, either complete or error; checkCompletePrintImage uses it as a
     * quick check before scanning every sheet.
     */
    private int mCreatedPrintPreviewPage = 0;
    /**
     * Set by the UI getters to make the worker drop the sheet it is waiting on and take the cursor
     * position instead.
     */
    private boolean mRequestPrintPreviewPage = false;

    // selectedPageList は選択されたページの情報
    //
    // baseSelectedList は selectedPageList から作成される元ページ番号のリスト
    private List selectedPageList   = new ArrayList();
    /**
     * Entry x gives the source page number that fills position x; N-in-1 sheet k takes positions
     * k*N to k*N+N-1.
     */
    private List baseSelectedList   = new ArrayList();


    /* eof Print Preview Processor */

    private boolean checkCompletePrintImage() {
        int pageno;
        // The counter alone could be stale, so after it passes, each sheet must also be complete
        // or error before the work counts as done.
        int totalpage = getThumbPreviewCount();

        if (mCreatedPrintPreviewPage < totalpage) return false;

        for (pageno = 0; pageno < totalpage; pageno++) {
            if (!mPrintState.isCreatedImage(pageno)) return false;
        }
        return true;
    }

    /**
     * For 1-in-1 the print image is a byte copy of the downloaded JPEG, and the sheet number is
     * used directly as the source page number.
     */
    private int create1in1PrintImage(File imgfile, int no) {
        try {
            switch (mDownloadState[no]) {
                // The page is still downloading, so the worker sleeps and tries the same sheet
                // again without counting a failure.
                case DOWNLOAD_STATE_NONE:
                    return CREATE_PRINT_IMAGE_RC_WAIT; // try later.

                case DOWNLOAD_STATE_COMPLETE:
                    FileUtility.copyFile(imgfile, mCloudPdfConvert.getJpegImage(no));
                    break;

                default:
                    return CREATE_PRINT_IMAGE_RC_ERROR;
            }
        } catch (IOException e) {
            Logger.w(TAG, "create1in1PrintImage pageno=" + no, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        }
        // Marking the layout as done makes the later event 3 report 0 and getPageState report
        // COMPLETE instead of WARNING.
        mPrintState.setLayout(no, PrintPageState.LAYOUT_STATE_DONE);
        return CREATE_PRINT_IMAGE_RC_OK;
    }

    private int createNin1PrintImage(File imgfile, int no) {

        // Stays false if the method leaves early, but every early exit returns before this flag is
        // read.
        boolean alldownloaded = false;
        try {
            // Step.1  向き設定
            if (!setOrientation()) return CREATE_PRINT_IMAGE_RC_WAIT;

            // Step.2.1 必要なイメージファイル取得
            File[] infile = getNeedImageFile(no);
            if (infile == null) {
                return CREATE_PRINT_IMAGE_RC_WAIT;
            }

            // Step.2.2 ダウンロードできていないのか存在しないのか確認
            alldownloaded = true;
            // A null slot means that source page's download failed; the sheet is still composed
            // with that slot missing, and its layout is marked as an error.
            for(File file : infile) {
                if(file == null) {
                    alldownloaded = false;
                    break;
                }
            }

            // Step.2.3 N in 1 情報取得・イメージ作成
            Bitmap bmp = ImageUtility.getNin1Bitmap(infile, mLayoutNum, mOrientation, mImagableSize);
            if (bmp == null) return CREATE_PRINT_IMAGE_RC_ERROR;

            FileOutputStream out = new FileOutputStream(imgfile);
            // A failed compress is turned into an IOException so that it goes through the same
            // logging and ERROR return as a failed write.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw new IOException();
            bmp.recycle();
            out.flush();
            out.close();
        } catch (IOException e) {
            Logger.w(TAG, "createNin1PrintImage@1 pageno=" + no, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        } catch (NullPointerException e) {
            Logger.w(TAG, "createNin1PrintImage@2 pageno=" + no, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        }

        // A sheet with any missing page still returns OK, but it later shows up as a warning
        // through getLayout and getPageState.
        if (alldownloaded) {
            mPrintState.setLayout(no, PrintPageState.LAYOUT_STATE_DONE);
        } else {
            mPrintState.setLayout(no, PrintPageState.LAYOUT_STATE_ERROR);
        }

        return CREATE_PRINT_IMAGE_RC_OK;
    }

    /**
     * Renders the preview from the print image that already exists on disk; both file names come
     * from format strings keyed by sheet number. OutOfMemoryException goes to the caller, which
     * turns it into RETRY.
     */
    private boolean createPreviewImage(int pageno) throws OutOfMemoryException {
        try {
            String pr_name = String.format(PRINTIMGFORMAT, pageno);
            String pv_name = String.format(PREVIEWFORMAT, pageno);
            PreviewFactory.createPreviewFile(1, pr_name, pv_name, mPaperSize, mImagableSize,
                    false, mColor, mPreviewSize.x, mPreviewSize.y);
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "createPreviewImage@1 pageno=" + pageno, e);
            return false;
        } catch (NullPointerException e) {
            Logger.w(TAG, "createPreviewImage@2 pageno=" + pageno, e);
            return false;
        }
    }

    /**
     * Two-stage step per sheet: NONE becomes PRINT_ONLY once the print image exists, and
     * PRINT_ONLY becomes COMPLETE once the preview exists. If only the preview fails, the sheet
     * stays PRINT_ONLY, so the next attempt skips straight to the preview.
     */
    private int createPrintAndPreviewImage(int pageno) throws OutOfMemoryException, ImageException {
        if (mPrintState.getState(pageno) == PrintPageState.PRINT_PAGE_STATE_NONE) {
            int printresult = createPrintImage(pageno);
            if (printresult != CREATE_PRINT_IMAGE_RC_OK) {
                return printresult;
            }
            mPrintState.setState(pageno, PrintPageState.PRINT_PAGE_STATE_PRINT_ONLY);
        }

        if (mPrintState.getState(pageno) == PrintPageState.PRINT_PAGE_STATE_PRINT_ONLY) {
            if (!createPreviewImage(pageno)) {
                return CREATE_PRINT_IMAGE_RC_ERROR;
            }
            mPrintState.setState(pageno, PrintPageState.PRINT_PAGE_STATE_COMPLETE);
            int layout = mPrintState.getLayout(pageno);
            if (layout == PrintPageState.LAYOUT_STATE_DONE) {
                // Event 3 reports one finished sheet: 0 when every page of the layout was present,
                // or -201 when a slot was missing.
                dispatchEvent(3, 0, pageno);
            } else {
                // レイアウト情報が取得できなかった場合
                dispatchEvent(3, -201, pageno);
            }
        }
        return CREATE_PRINT_IMAGE_RC_OK;
    }

    private int createPrintImage(int pageno) {
        File   imgfile = new File(String.format(PRINTIMGFORMAT, pageno));

        // A non-empty print image left from an earlier run is reused; notifyPreferenceChanged
        // empties the folder, so changed settings always rebuild the image.
        if (imgfile.exists() && imgfile.length() > 0) return CREATE_PRINT_IMAGE_RC_OK;

        if (mLayoutNum == 1) {
            return create1in1PrintImage(imgfile, pageno);
        } else {
            return createNin1PrintImage(imgfile, pageno);
        }
    }

    /**
     * Returns the converter's JPEG for a source page number; the result does not depend on
     * baseSelectedList.
     */
    private File getNeedFile(int pagenum) {

        if ( baseSelectedList != null ) {
            int size = baseSelectedList.size();
        }

        return mCloudPdfConvert.getJpegImage(pagenum);
    }

    /**
     * Collects the source files for one N-in-1 sheet. For example, with 4-in-1, sheet 2 covers
     * positions 8 to 11; if baseSelectedList holds 10 entries, endpage is clamped to 9 and the
     * array has 2 slots. A null return means at least one page is still downloading.
     */
    private File[] getNeedImageFile(int nin1idx) {
        int srcpage = nin1idx * mLayoutNum;
        int endpage = srcpage + mLayoutNum - 1;
        File[] data;

        // A sheet that starts past the last source page has nothing to wait for yet, so null is
        // returned and the caller treats it as WAIT.
        if (srcpage >= mTotalPage) {
            return null;
        }

        if(endpage >= baseSelectedList.size()) {
            endpage = baseSelectedList.size() -1;
        }

        boolean wait = false;
        data = new File[endpage - srcpage + 1];
        for (int x = srcpage; x <= endpage; x++) {

            int baseindex = 0;
            // With no selection list, positions map one-to-one onto source pages.
            if ( baseSelectedList == null || baseSelectedList.size() == 0 ) {
                baseindex = x;
            }
            else {
                baseindex = (Integer)baseSelectedList.get(x);
            }

            switch (mDownloadState[baseindex]) {
                // This case falls through on purpose: a page still downloading sets wait and also
                // leaves its slot null, like a failed page.
                case DOWNLOAD_STATE_NONE:
                    wait = true;
                case DOWNLOAD_STATE_ERROR:
                    data[x - srcpage] = null;
                    break;
                default:
                    data[x - srcpage] = getNeedFile(baseindex);
                    break;
            }
        }

        if (wait) {
            data = null;
        }

        return data;
    }

    /**
     * Returns the next sheet that is visible and not yet finished, starting at the cursor. The
     * cursor is post-incremented and wraps to 0 at the sheet count; for example, with 3 sheets and
     * the cursor at 2, sheet 2 is checked and the cursor becomes 0.
     */
    private int getPrintPreviewPage() throws InterruptedException {
        int firstpage = mPrintPreviewPage;
        int totalPage = getThumbPreviewCount();

        while(true) {
            int pageno = mPrintPreviewPage++;
            if (mPrintPreviewPage >= totalPage) {
                mPrintPreviewPage = 0;
            }
            if (mPrintState.needCreateImage(pageno)) {
                return pageno;
            }
            // Once the cursor has gone all the way round and every sheet exists, this throws
            // InterruptedException to end the worker. If sheets remain that are hidden via
            // setPrintOut and not created, the scan sleeps 100 ms per round until one is shown.
            if (firstpage == mPrintPreviewPage) {
                if (checkCompletePrintImage()) {
                    throw new InterruptedException();
                }
                Thread.sleep(100L);
            }
        }
    }

    /**
     * Any page still marked NONE when conversion ends will never arrive, so it becomes ERROR. The
     * worker then stops waiting and composes the sheet with that slot empty.
     */
    private void onResultDone(int result, Object object) {
        mDoneResult = result;
        if (mDownloadState != null) {
            for (int i = 0; i < mDownloadState.length; i++) {
                if (mDownloadState[i] == DOWNLOAD_STATE_NONE) {
                    mDownloadState[i] = DOWNLOAD_STATE_ERROR;
                }
            }
        }
    }

    private void onResultGetImage(int result, Object object) {
        try {
            // The callback object carries the source page number. A null object, or an index
            // outside the array (for example after abort cleared it), is ignored.
            Integer no = (Integer) object;
            mDownloadState[no.intValue()] = (result == 0) ? DOWNLOAD_STATE_COMPLETE : DOWNLOAD_STATE_ERROR;
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private void onResultUpload(int result, Object object) {

        // On success the three image folders are created if needed, emptied and given a
        // placeholder before any state is built for the new document.
        if (result == 0) {
            try {
                PREVIEWORGFOLDER.mkdirs();
                FileUtility.deleteDirectory(PREVIEWORGFOLDER);
                FileUtility.createNoImageFile(PREVIEWORGFOLDER);

                PREVIEWFOLDER.mkdirs();
                FileUtility.deleteDirectory(PREVIEWFOLDER);
                FileUtility.createNoImageFile(PREVIEWFOLDER);

                PRINTIMGFOLDER.mkdirs();
                FileUtility.deleteDirectory(PRINTIMGFOLDER);
                FileUtility.createNoImageFile(PRINTIMGFOLDER);

                // For example, 7 pages in 4-in-1 give (7+3)/4 = 2 sheets in PrintPageState, and 7
                // download slots.
                int _totalpage = ((Integer) object).intValue();
                if(_totalpage > 0) {
                    // 印刷枚数を計算( 総ページ数 / 一度に印刷する枚数 )
                    mPrintState = new PrintPageState((_totalpage + mLayoutNum - 1) / mLayoutNum);
                    mDownloadState = new int[_totalpage];
                    for (int i = 0; i < mDownloadState.length; i++) {
                        mDownloadState[i] = DOWNLOAD_STATE_NONE;
                    }
                    // mTotalPage is set after both state arrays exist, because a positive count
                    // lets the waiting worker start and use them.
                    mTotalPage = _totalpage;
                    dispatchEvent(2, result, object);
                } else {
                    // A page count of zero or less, or a null object, is turned into result -8 and
                    // handled on the failure path below.
                    result = -8;
                    Logger.w(TAG, String.format("onResultUpload totale page is illegal _totalpage = %d",_totalpage));
                }
            } catch (NullPointerException e) {
                result = -8;
                Logger.w(TAG, "onResultUpload", e);
            }
        }
        // On failure, mUploadError makes getPageState return ERROR for every sheet, the error is
        // passed on as event 2, and the worker is stopped.
        if (result != 0) {
            mTotalPage   = 0;
            mUploadError = true;
            dispatchEvent(2, result, object);
            stopCreateImage();
        }
    }

    /**
     * Maps the setting's layout code to pages per sheet: 1 gives 2, 2 gives 4, and any other code
     * gives 1.
     */
    private int printSettingInfo2LauoutNum(PrintSettingInfo info) {
        int layout = info.getLayout();
        int layoutNum = 1;

        switch (layout) {
            case 1:
                layoutNum = 2;
                break;
            case 2:
                layoutNum = 4;
                break;
        }

        return layoutNum;
    }

    /**
     * The counter is incremented only when this call finishes the sheet, so a sheet that is
     * already complete or error is never counted twice.
     */
    private int procCreatePrintAndPreviewImage(int pageno) {
        if (mPrintState.isCreatedImage(pageno)) {
            return CREATE_PRINT_IMAGE_RC_OK;
        }
        try {
            int result;
            result = createPrintAndPreviewImage(pageno);
            if (result != CREATE_PRINT_IMAGE_RC_OK) {
                return result;
            }
            mCreatedPrintPreviewPage++;
        } catch (OutOfMemoryException e) {
            Logger.w(TAG, "procCreatePrintAndPreviewImage@1 no=" + pageno, e);
            // Running out of memory maps to RETRY, which the loop treats like ERROR and retries
            // after 100 ms.
            return CREATE_PRINT_IMAGE_RC_RETRY;
        } catch (ImageException e) {
            Logger.w(TAG, "procCreatePrintAndPreviewImage@2 no=" + pageno, e);
            return CREATE_PRINT_IMAGE_RC_ERROR;
        }
        return CREATE_PRINT_IMAGE_RC_OK;
    }

    /**
     * Worker loop. It exits when interrupted or when every sheet is finished, then sends event 4.
     * An InterruptedException thrown by sleep or by getPrintPreviewPage skips event 4 and ends the
     * thread through the handler in startCreateImage.
     */
    final void procCreatePrintAndPreviewImage() throws InterruptedException {
        int        errorcount = 0;
        int        pageno = 0;
        boolean    nowwait = false;

        while (true) {
            boolean requestwait = false;

            if (Thread.currentThread().isInterrupted() || checkCompletePrintImage()) {
                break;
            }

            // A new sheet is picked after a success or final failure, or when a UI request is
            // pending; otherwise the same sheet is retried. Picking a sheet resets the failure
            // count.
            if (mRequestPrintPreviewPage || !nowwait) {
                mRequestPrintPreviewPage = false;
                pageno   = getPrintPreviewPage();
                errorcount = 0;
            }

            switch(procCreatePrintAndPreviewImage(pageno)) {
                case CREATE_PRINT_IMAGE_RC_WAIT:
                    requestwait = true;
                    errorcount = 0;
                    break;

                case CREATE_PRINT_IMAGE_RC_RETRY:
                case CREATE_PRINT_IMAGE_RC_ERROR:
                    // The failure count goes 0, 1, 2, 3 over consecutive failures, so the fourth
                    // failed attempt marks the sheet as error and counts it as finished.
                    if (errorcount >= 3) {
                        mPrintState.setState (pageno, PrintPageState.PRINT_PAGE_STATE_ERROR);
                        mPrintState.setLayout(pageno, PrintPageState.LAYOUT_STATE_ERROR);
                        mCreatedPrintPreviewPage++;

                        // 3回失敗したページはエラーとして作成完了扱いにする
                        dispatchEvent(3, -200, pageno);
                    } else {
                        requestwait = true;
                        errorcount++;
                    }
                    break;

                case CREATE_PRINT_IMAGE_RC_OK:
                    break;
            }

            // While nowwait is true, the next round retries the same sheet unless
            // mRequestPrintPreviewPage redirects it.
            if (requestwait) {
                Thread.sleep(100L);
                nowwait = true;
            } else {
                nowwait = false;
            }
        }
        dispatchEvent(4, mDoneResult, null);
    }

    /**
     * Orientation is taken from source page 0's JPEG. It is looked up again when still unknown or
     * when the layout is 1-in-1. False means the page or its orientation is not ready, so the
     * caller returns WAIT.
     */
    private boolean setOrientation() {
        if (mOrientation == -1 || mLayoutNum == 1) {
            if (mDownloadState != null && mDownloadState.length > 0) {
                switch (mDownloadState[0]) {
                    case DOWNLOAD_STATE_COMPLETE:
                        int orientation = ImageUtility.getOrientation(mCloudPdfConvert.getJpegImage(0));
                        if (orientation == -1) {
                            return false;
                        } else {
                            mOrientation = orientation;
                        }
                        break;

                    case DOWNLOAD_STATE_NONE:
                        // The file returned here is not used; only page 0's download state decides
                        // the result, and false makes the caller wait.
                        mCloudPdfConvert.getJpegImage(0);
                        return false;

                    default:
                        // If page 0 failed to download, orientation falls back to 0 so that the
                        // N-in-1 sheets can still be built.
                        mOrientation = 0;
                        break;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a worker only if none is alive, so repeated getPrintImage calls do not start a second
     * one. The worker runs at background priority and first waits for the upload result.
     */
    private void startCreateImage() {
        if (mLoopThread == null || !mLoopThread.isAlive()) {
            mLoopThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.myTid(),Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        if (waitPDFUploaded()) {
                            procCreatePrintAndPreviewImage();
                        }
                    } catch (InterruptedException e) {
                        Logger.d(TAG, "startCreateImage", e);
                    }
                }
            });
            mLoopThread.start();
        }
    }

    /**
     * Interrupts the worker and waits up to 10 seconds for it to end; the reference is dropped
     * even if the wait times out.
     */
    private void stopCreateImage() {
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

    /**
     * Polls every 100 ms until the upload sets a positive page count; returns false if interrupted
     * first.
     */
    final boolean waitPDFUploaded() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (mTotalPage > 0) return true;
                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
            Logger.d(TAG, "waitPDFUploaded ", e);
        }
        return false;
    }

    public CloudPdfPreview() {
        super();
    }

    @Override
    public void abort() {
        super.abort();
        stopCreateImage();
        mOrientation = -1;
        mPrintPreviewPage = 0;

        mImagableSize.set(0, 0);
        mPaperSize.set(0, 0);

        mTotalPage = 0;
        mUploadError = false;
        mRequestPrintPreviewPage = false;

        mPrintState = null;
        mDownloadState = null;

        mDoneResult = 0;
    }

    // selectedPageList と現在のレイアウトから baseSelectedList を作り直す
    public void changeBaseSelectedList() {

        // The old list is copied first, because the new list is rebuilt in the same object from
        // the old positions.
        int baseCount = baseSelectedList.size();

        // レイアウト変換前の保持
        int[] tmpBaseSelList = new int[baseCount];
        for(int i = 0; i < baseCount; i ++) {
            tmpBaseSelList[i] = (Integer)baseSelectedList.get(i);
        }

        // ベースリスト クリア
        baseSelectedList.clear();

        // 連番の構成
        Iterator<Integer> it = selectedPageList.iterator();


        while(it.hasNext() ) {
            Integer pageNo = it.next();

            if (mLayoutNum == 1) {
                baseSelectedList.add(pageNo);
            } else {
                // The range uses the layout count in force at call time; positions past the old
                // list are dropped by the clamp.
                int start = pageNo * mLayoutNum;
                int end = start + mLayoutNum - 1;
                if (end >= baseCount) {
                    end = baseCount - 1;
                }

                for (int n = start; n <= end; n++) {
                    baseSelectedList.add(tmpBaseSelList[n]);
                }
            }
        }  // end of while

    }

    // サイズが変更されたかチェック
    public boolean changedForPageSize(PrintSettingInfo printSetting) {
        boolean resize_done = false;

        // 描画サイズ 変更チェック
        if( (mImagableSize.x != (int)(printSetting.getDrawWidthInch() * mDpi)) ||
            (mImagableSize.y != (int)(printSetting.getDrawHeightInch() * mDpi)) ) {

            resize_done = true;
        }

        return resize_done;
    }

    @Override
    protected void finalize() throws Throwable {
        if (mCloudPdfConvert != null) mCloudPdfConvert.removeEventListener(this.toString(), null);
        mCloudPdfConvert = null;
        super.finalize();
    }

    public List getBaseSelectedList() {
        return baseSelectedList;
    }

    /**
     * This getter and the status getters below return null before the upload result and after
     * abort, because there is no sheet state yet.
     */
    public int[] getDoneImages() {
        if (mPrintState == null) return null;
        return mPrintState.getDoneImages();
    }

    public int[] getErrorImages() {
        if (mPrintState == null) return null;
        return mPrintState.getErrorImages();
    }

    public int[] getErrorOrWarningImages() {
        if (mPrintState == null) return null;
        return mPrintState.getErrorOrWarningImages();
    }

    /**
     * An upload error overrides every sheet. Before any state exists the result is NONE, and
     * indexes outside the sheet range give OUT_OF_RANGE.
     */
    public int getPageState(int pageno) {
        int rc = PAGE_STATE_NONE;
        if (mUploadError) return PAGE_STATE_ERROR;
        if (mPrintState == null) return PAGE_STATE_NONE;

        if (pageno >= 0 && pageno < mPrintState.getPageNum()) {
            switch (mPrintState.getState(pageno)) {
                case PrintPageState.PRINT_PAGE_STATE_NONE:
                case PrintPageState.PRINT_PAGE_STATE_PRINT_ONLY:
                    rc = PAGE_STATE_UPLOADED;
                    break;
                case PrintPageState.PRINT_PAGE_STATE_COMPLETE:
                    if (mPrintState.getLayout(pageno) == PrintPageState.LAYOUT_STATE_DONE) {
                        rc = PAGE_STATE_COMPLETE;
                    } else {
                        rc = PAGE_STATE_WARNING;
                    }
                    break;
                default:
                    rc = PAGE_STATE_ERROR;
                    break;
            }
        } else {
            rc = PAGE_STATE_OUT_OF_RANGE;
        }
        return rc;
    }

    /**
     * Rounds up: 5 pages in 2-in-1 give (5+1)/2 = 3. It counts from every source page, not from
     * the selection list.
     */
    public int getPreviewCount() {
        return (mTotalPage + mLayoutNum - 1) / mLayoutNum;
    }

    /**
     * Always returns the expected path, whether or not the file exists yet. A missing preview
     * starts the worker and moves its cursor to this sheet.
     */
    public File getPreviewImage(int pageno) {
        File file = new File(String.format(PREVIEWFORMAT, pageno));

        if (!file.exists()) {
            getPrintImage(pageno);
            mPrintPreviewPage = pageno;
            mRequestPrintPreviewPage = true;
        }
        return file;
    }

    public int getPrintCount() {
        return (mTotalPage + mLayoutNum - 1) / mLayoutNum;
    }

    /**
     * Calling this starts the worker if needed. A missing file redirects the worker to this sheet
     * on its next pick.
     */
    public File getPrintImage(int pageno) {
        File file = new File(String.format(PRINTIMGFORMAT, pageno));

        startCreateImage();
        if (!file.exists()) {
            mPrintPreviewPage = pageno;
            mRequestPrintPreviewPage = true;
        }
        return file;
    }

    public int[] getSuccededImages() {
        if (mPrintState == null) return null;
        return mPrintState.getSuccededImages();
    }

    public int getThumbCount() {
        return mTotalPage;
    }

    public File getThumbImage(int pageno) {
        return new File(String.format(THUMB4SELECTFORMAT, pageno));
    }

    /**
     * For N-in-1 the sheet count comes from the selection list, for example 5 selected pages in
     * 4-in-1 give 2. The worker's completion check and cursor wrap both use this count.
     */
    public int getThumbPreviewCount() {
        if( mLayoutNum == 1 ) {
            return mTotalPage;
        }
        else {
            return (baseSelectedList.size() + mLayoutNum - 1) / mLayoutNum;
        }
    }

    public int[] getWarningImages() {
        if (mPrintState == null) return null;
        return mPrintState.getWarningImages();
    }

    /**
     * Must be called before anything that reaches mCloudPdfConvert; the listener key
     * this.toString() must match the one used in finalize.
     */
    public void init(CloudPdfConvert converter) {
        mCloudPdfConvert = converter;
        mCloudPdfConvert.addEventListener(this.toString(), this);
    }

    /**
     * True when the draw size at the current dpi or the pages-per-sheet count differs from what is
     * in use.
     */
    public boolean isGetNewDatas(PrintSettingInfo printSetting) {
        boolean newsetting = false;

        // 描画サイズ 変更チェック
        if( (mImagableSize.x != (int)(printSetting.getDrawWidthInch() * mDpi)) ||
            (mImagableSize.y != (int)(printSetting.getDrawHeightInch() * mDpi)) ) {

            newsetting = true;
        }

        // レイアウト変更チェック
        if( mLayoutNum != printSettingInfo2LauoutNum(printSetting) ) {
            newsetting = true;
        }

        return newsetting;
    }

    /**
     * 次回更新の設定を反映し、印刷・プレビュー画像を作り直す。
     */
    public void notifyPreferenceChanged() {
        stopCreateImage();
        mColor           = mColor_reserve;
        mLayoutNum       = mLayoutNum_reserve;
        mImagableSize    = mImagableSize_reserve;
        mPaperSize       = mPaperSize_reserve;
        mPreviewSize     = mPreviewSize_reserve;
        mBorderless      = mBorderless_reserve;

        // setPageNum reallocates the arrays, so every sheet goes back to NONE and visible.
        if (mPrintState != null) mPrintState.setPageNum((mTotalPage + mLayoutNum - 1) / mLayoutNum);
        // The worker is stopped first, so no thread is writing into these folders while they are
        // emptied and refilled with placeholders.
        PREVIEWFOLDER.mkdirs();
        FileUtility.deleteDirectory(PREVIEWFOLDER);
        FileUtility.createNoImageFile(PREVIEWFOLDER);
        PRINTIMGFOLDER.mkdirs();
        FileUtility.deleteDirectory(PRINTIMGFOLDER);
        FileUtility.createNoImageFile(PRINTIMGFOLDER);
        // The counter is reset so that checkCompletePrintImage does not treat sheets from the old
        // settings as finished.
        mCreatedPrintPreviewPage = 0;
        startCreateImage();
    }

    @Override
    public void onResult(int subcmd, int result, Object object) {
        switch (subcmd) {
            case 2: // アップロード
                onResultUpload(result, object);
                break;

            case 3: // 画像取得
                onResultGetImage(result, object);
                break;

            case 4: // 全て完了
                onResultDone(result, object);
                break;
        }
    }

    @Override
    public void removeEventListener(String key, AsyncResult listener) {
        super.removeEventListener(key, listener);
        stopCreateImage();
    }

    // 全ページを baseSelectedList に設定する
    public void setBaseSelectedList() {

        baseSelectedList.clear();

        for (int i = 0; i < mTotalPage; i++) {
            baseSelectedList.add(i);
        }
    }

    /**
     * Passing -1 makes every sheet visible; any other value leaves only that sheet visible. Hidden
     * sheets are skipped by needCreateImage. mPrintState must already exist.
     */
    public void setPrintPage(int pageno) {
        for (int i = 0;i < mPrintState.getPageNum(); i++) {
            if (pageno == i || pageno == -1) {
                setVisiblity(i, true);
            } else {
                setVisiblity(i, false);
            }
        }
    }

    /**
     * Stages the new setting in the reserve fields and returns whether it differs from the current
     * one; nothing is rebuilt until notifyPreferenceChanged. Sizes use the new dpi, for example
     * 8.0 inches at 300 dpi gives 2400 pixels.
     */
    public boolean setPrintSetting(PrintSettingInfo printSetting, int previewsize_w, int previewsize_h) {
        int  dpi           = printSetting.getDpiValue();
        int  color         = printSetting.getColor();
        int  layout        = printSettingInfo2LauoutNum(printSetting);
        int  m_ImageWidth  = (int)(printSetting.getDrawWidthInch() * dpi);
        int  m_ImageHeight = (int)(printSetting.getDrawHeightInch() * dpi);
        boolean borderless = printSetting.getBorderless();
        boolean changed    = false;

        // 必要なイメージが変わったか確認
        if (mColor != color || mLayoutNum != layout || 
                mBorderless != borderless ||
                mImagableSize.x != m_ImageWidth || mImagableSize.y != m_ImageHeight || 
                mDpi != dpi ) {

            changed = true; 
        }
        // mDpi is updated at once, so the paper size below and later size checks use the new dpi.
        mDpi = printSetting.getDpiValue();

        mColor_reserve       = color;
        mLayoutNum_reserve   = layout;
        mImagableSize_reserve.x = m_ImageWidth;
        mImagableSize_reserve.y = m_ImageHeight;
        mBorderless_reserve  = borderless;
        mPaperSize_reserve.x = (int)(printSetting.getPaperWidthInch() * mDpi);
        mPaperSize_reserve.y = (int)(printSetting.getPaperHeightInch() * mDpi);
        // The preview size is stored portrait-first: 800 by 600 is stored as x=600, y=800.
        if (previewsize_h >= previewsize_w) {
            mPreviewSize_reserve.x = previewsize_w;
            mPreviewSize_reserve.y = previewsize_h;
        } else {
            mPreviewSize_reserve.x = previewsize_h;
            mPreviewSize_reserve.y = previewsize_w;
        }
        Logger.i(TAG, String.format("pdf::setPrintSetting\nmDpi=%d\nmImagableSize=(%d,%d)\nmPaperSize=(%d,%d)",
                mDpi,
                mImagableSize_reserve.x, mImagableSize_reserve.y,
                mPaperSize_reserve.x, mPaperSize_reserve.y));

        Logger.i(TAG, String.format("pdf::setPrintSetting(dpi=%d) change=%s", printSetting.getDpi(), changed ));

        return changed;
    }

    /**
     * Passes the sheet number and the pages per sheet to the converter, so it can favour the
     * source pages of that sheet.
     */
    void setPriorityImage(int pageno) {
        Logger.d(TAG, "setPriorityImage(" + pageno + ") ");
        mCloudPdfConvert.setPriorityImage(pageno, mLayoutNum);
    }

    // 1in1以外から1in1にするときにtrueが返る
    public boolean settingToLayoutNum1in1( PrintSettingInfo printSetting ) {

        int layout       = printSettingInfo2LauoutNum(printSetting);
        return (mLayoutNum != layout) && layout == 1;
    }

    /**
     * Keeps the given list object itself; changeBaseSelectedList reads it later.
     */
    public void setSelectedPageList(List list) {
        selectedPageList = list;
    }

    /**
     * Needs mPrintState, which exists only after a successful upload.
     */
    public void setVisiblity(int pageno, boolean on) {
        mPrintState.setPrintOut(pageno, on);
    }

    /**
     * Three parallel arrays per output sheet, all of length mPageNum: the visibility flag, the
     * build state and the layout result. A sheet counts as created when its state is COMPLETE or
     * ERROR.
     */
    class PrintPageState {
        static private final int LAYOUT_STATE_DONE       = 1;
        static private final int LAYOUT_STATE_ERROR      = 2;
        static private final int LAYOUT_STATE_NONE       = 0;
        /**
         * A sheet moves from NONE to PRINT_ONLY to COMPLETE; ERROR is set by the worker after
         * repeated failures.
         */
        static private final int PRINT_PAGE_STATE_COMPLETE = 2;
        static private final int PRINT_PAGE_STATE_ERROR = 3;
        static private final int PRINT_PAGE_STATE_NONE  = 0;
        static private final int PRINT_PAGE_STATE_PRINT_ONLY = 1;

        private int mPageNum;
        private boolean[] mPrintOut;
        private int[] mState;
        private int[] mLayout;

        public PrintPageState(int pagenum) {
            setPageNum(pagenum);
        }

        /**
         * Collects sheet indexes that are finished, either complete or error, into a trimmed
         * array; when none match it returns null, not an empty array.
         */
        public int[] getDoneImages() {
            int[] data = new int[mPageNum];
            int count = 0;
            for (int x = 0; x < mPageNum; x++) {
                if (mState[x] == PRINT_PAGE_STATE_COMPLETE || mState[x] == PRINT_PAGE_STATE_ERROR) {
                    data[count] = x;
                    count++;
                    if (count >= mPageNum) {
                        break;
                    }
                }
            }

            if (count == 0) {
                return null;
            } else {
                int[] newarray = new int[count];
                for (int x = 0; x < count; x++) {
                    newarray[x] = data[x];
                }
                return newarray;
            }
        }

        /**
         * Same collection pattern, for sheets that failed after the retries ran out.
         */
        public int[] getErrorImages() {
            int[] data = new int[mPageNum];
            int count = 0;
            for (int x = 0; x < mPageNum; x++) {
                if (mState[x] == PRINT_PAGE_STATE_ERROR) {
                    data[count] = x;
                    count++;
                    if (count >= mPageNum) {
                        break;
                    }
                }
            }

            if (count == 0) {
                return null;
            } else {
                int[] newarray = new int[count];
                for (int x = 0; x < count; x++) {
                    newarray[x] = data[x];
                }
                return newarray;
            }
        }

        /**
         * Sheets that failed, plus completed sheets whose layout had a missing page.
         */
        public int[] getErrorOrWarningImages() {
            int[] data = new int[mPageNum];
            int count = 0;
            for (int x = 0; x < mPageNum; x++) {
                if (mState[x] == PRINT_PAGE_STATE_ERROR ||
                        (mState[x] == PRINT_PAGE_STATE_COMPLETE && mLayout[x] == LAYOUT_STATE_ERROR)) {
                    data[count] = x;
                    count++;
                    if (count >= mPageNum) {
                        break;
                    }
                }
            }

            if (count == 0) {
                return null;
            } else {
                int[] newarray = new int[count];
                for (int x = 0; x < count; x++) {
                    newarray[x] = data[x];
                }
                return newarray;
            }
        }

        /**
         * An index outside the arrays reads as a layout error.
         */
        public int getLayout(int pageno) {
            if (pageno >= 0 && pageno < mLayout.length) {
                return mLayout[pageno];
            } else {
                return LAYOUT_STATE_ERROR;
            }
        }

        public int getPageNum() {
            return mPageNum;
        }

        /**
         * An index outside the arrays reads as hidden, so needCreateImage never picks it.
         */
        public boolean getPrintOut(int pageno) {
            if (pageno >= 0 && pageno < mPrintOut.length) {
                return mPrintOut[pageno];
            }
            return false;
        }

        /**
         * An index outside the arrays reads as ERROR, so isCreatedImage treats it as finished.
         */
        public int getState(int pageno) {
            if (pageno >= 0 && pageno < mState.length) {
                return mState[pageno];
            } else {
                return PRINT_PAGE_STATE_ERROR;
            }
        }

        /**
         * Sheets that are complete with every page of their layout present.
         */
        public int[] getSuccededImages() {
            int[] data = new int[mPageNum];
            int count = 0;
            for (int x = 0; x < mPageNum; x++) {
                if (mState[x] == PRINT_PAGE_STATE_COMPLETE  && mLayout[x] == LAYOUT_STATE_DONE) {
                    data[count] = x;
                    count++;
                    if (count >= mPageNum) {
                        break;
                    }
                }
            }

            if (count == 0) {
                return null;
            } else {
                int[] newarray = new int[count];
                for (int x = 0; x < count; x++) {
                    newarray[x] = data[x];
                }
                return newarray;
            }
        }

        /**
         * Sheets that are complete but had a missing page in their layout.
         */
        public int[] getWarningImages() {
            int[] data = new int[mPageNum];
            int count = 0;
            for (int x = 0; x < mPageNum; x++) {
                if (mState[x] == PRINT_PAGE_STATE_COMPLETE && mLayout[x] == LAYOUT_STATE_ERROR) {
                    data[count] = x;
                    count++;
                    if (count >= mPageNum) {
                        break;
                    }
                }
            }

            if (count == 0) {
                return null;
            } else {
                int[] newarray = new int[count];
                for (int x = 0; x < count; x++) {
                    newarray[x] = data[x];
                }
                return newarray;
            }
        }

        public boolean isCreatedImage(int pageno) {
            return getState(pageno) == PRINT_PAGE_STATE_COMPLETE  || getState(pageno) == PRINT_PAGE_STATE_ERROR ? true : false;
        }

        /**
         * True only for sheets that are visible and not yet finished; this is what the worker's
         * round-robin scan picks from.
         */
        public boolean needCreateImage(int pageno) {
            if (getPrintOut(pageno) && !(getState(pageno) == PRINT_PAGE_STATE_COMPLETE  || getState(pageno) == PRINT_PAGE_STATE_ERROR)) {
                return true;
            }
            return false;
        }

        public void setLayout(int pageno, int layout) {
            if (pageno >= 0 && pageno < mLayout.length) {
                mLayout[pageno] = layout;
            }
        }

        /**
         * With a count of zero or less the arrays stay null. Otherwise each sheet starts visible,
         * with NONE state and NONE layout.
         */
        public void setPageNum(int pagenum) {
            mPageNum = 0;
            mPrintOut = null;
            mState = null;
            mLayout = null;

            mPageNum = pagenum;
            if (mPageNum > 0) {
                mPrintOut = new boolean[mPageNum];
                mState = new int[mPageNum];
                mLayout = new int[mPageNum];
                for (int i = 0; i < mPageNum;i++) {
                    mPrintOut[i] = true;
                    mState[i] = PRINT_PAGE_STATE_NONE;
                    mLayout[i] = LAYOUT_STATE_NONE;
                }
            }
        }

        /**
         * Indexes outside the arrays are ignored, as in setState and setLayout.
         */
        public void setPrintOut(int pageno, boolean on) {
            if (pageno >= 0 && pageno < mPrintOut.length) {
                mPrintOut[pageno] = on;
            }
        }

        public void setState(int pageno, int state) {
            if (pageno >= 0 && pageno < mState.length) {
                mState[pageno] = state;
            }
        }
    }
}
