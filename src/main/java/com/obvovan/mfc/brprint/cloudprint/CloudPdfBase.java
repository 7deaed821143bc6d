/*
 * Shared base for the file-conversion service clients. Return codes fall into three bands that the
 * static checks rely on: below zero are local errors, 1–99 are server codes, above 99 are HTTP
 * statuses, and 0 is success. It also defines JSON keys, command paths appended to NODE_URI, and
 * cache paths under one folder. Listeners register by key, and dispatchEvent posts each callback
 * to mHandler, so callbacks never run on the dispatching thread. Subclasses run their work on
 * their own threads and stop them with threadSafeAbort.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;

import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;

import java.io.File;
import java.util.Collection;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pdfファイルベースクラス 全ての派生PDFクラスのベースとなる "Application"
 * を継承しているが、いわゆるAndroidのApplicationでは無い
 *
 */
public class CloudPdfBase extends Application {

    // GLOBAL
    public static final int RC_OK = 0;
    public static final int RC_UNKNOWN = -1;
    public static final int RC_ARGS = -2;

    public static final int RC_EXCEPTION = -3;
    public static final int RC_STREAMNOTFOUND = -4;
    public static final int RC_FILENOTFOUND = -5;
    public static final int RC_JSONFORMATERR = -6;
    public static final int RC_POSTERR = -7;
    public static final int RC_RRPARAMS = -8;
    /**
     * Negative, so isLocalError treats a pending result as a local code.
     */
    public static final int RC_PENDING = -100;
    public static final int RC_PREVIEW_ERR = -200;
    public static final int RC_PREVIEW_PARTIAL_ERR = -201;

    public static final int RC_SVR_OUTOFSIZE = 1;
    public static final int RC_SVR_ILLIGALFILE = 2;
    public static final int RC_SVR_SESSIONNOTFOUND = 3;
    public static final int RC_SVR_ERRPARAMS = 4;

    // サーバーの受け付け対象RCの範囲
    public static final int RC_SVR_RANGE_MIN = 0;
    /**
     * Values above this bound are read as HTTP statuses by isHttpError, so new server codes must
     * stay at or below 99.
     */
    public static final int RC_SVR_RANGE_MAX = 99;

    public static final int RC_SVR_OUTOFPAGE = 5;

    public static final int RC_SVR_SESSIONNOTFOUND2 = 6;
    public static final int RC_SVR_INTERNALERR = 7;
    public static final int RC_SVR_ACCESSDENIED = 8;
    public static final int RC_SVR_IMAGENOTYET = 9;
    public static final int RC_SVR_CONFLICTID = 10;
    public static final int RC_SVR_SESSIONNOTFOUND3 = 11;
    public static final int RC_SVR_OUTOFPAGE2 = 12;
    public static final int RC_SVR_ERRPARAMS2 = 13;
    /**
     * Sits at the top of the server range, so isServerError still reports it as a server error.
     */
    public static final int RC_SVR_SERVERMAINTENANCE = 99;

    //GETCAPABILITY
    public static final String JSON_MAXSIZE = "maxSize";
    /**
     * Shares its text with JSON_PAGECOUNT, so both constants read the same JSON key.
     */
    public static final String JSON_MAXPAGE = "pageCount";

    //GETFILEID/GETPAGECOUNT
    public static final String JSON_FILEID = "fileId";

    //GETPAGECOUNT
    public static final String JSON_PAGECOUNT = "pageCount";

    //GETCONVERTEDDATA
    public static final String JSON_RESULT = "result";
    public static final String JSON_ERRORCODE = "errorCode";
    public static final String JSON_LEFTTIME = "leftTime";
    public static final String JSON_TOTALPAGE = "totalPage";
    public static final String JSON_CONVERTID = "convertId";

    /**
     * Durations in milliseconds. The two RETRYMAX values are attempt counts, not times.
     */
    protected static final int WAITFOR_CHECKIMAGE = 100; //msec
    protected static final int WAITFOR_GETIMAGE = 4000; //msec
    protected static final int WAITFOR_SERVERACCESS = 60000; //msec 

    protected static final int GETCONVERTDATA_RETRYMAX = 15;

    protected static final int RETRYMAX = 5;
    /**
     * Bounds the join in threadSafeAbort, which returns after 10 s even if the thread is still
     * alive.
     */
    protected static final int WAITFOR_THREADABORT = 10000; //msec

    // イベントタイプ
    public static final int EV_UNKNOWN = -1; // 未知のイベント
    public static final int EV_ABORT = -2; // オペレーション中断
    public static final int EV_INIT = 0;
    public static final int EV_GETCAPABILITY = 1;
    public static final int EV_UPLOADED = 2;
    public static final int EV_GETIMAGE = 3;
    public static final int EV_DONE = 4; // もう変換は行わない(Exception発生し、変換処理を中断した場合でも呼び出される)

    /**
     * Uses the runtime subclass name, so a CloudPdfCapability logs under that name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Commands are appended with Uri.withAppendedPath, e.g. ".../FileConvert/getCapability/".
     */
    protected static final Uri NODE_URI = Uri
            .parse("https://convert-service.example/FileConvert");

    //
    // イベント処理
    //
    public static interface AsyncResult extends EventListener {
        /**
         * ev is an EV_* value and rc an RC_* code. Each event decides the meaning of extra.
         */
        public void onResult(final int ev, final int rc, final Object extra);
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so these objects must be
     * created on a thread that has one, and callbacks run there.
     */
    protected Handler mHandler = new Handler();
    /**
     * Insertion order fixes the order of posted callbacks. Adding under an existing key replaces
     * that listener.
     */
    protected Map mCbList = new LinkedHashMap();

    public void addEventListener(final String key, final AsyncResult cb) {
        mCbList.put(key, cb);
    }

    public void removeEventListener(final String key, final AsyncResult cb) {
        // Removal goes by key only; the cb argument is not compared.
        mCbList.remove(key);
    }

    /**
     * Each listener gets its own posted Runnable, so dispatchEvent returns before any callback
     * runs.
     */
    protected void dispatchEvent(final int ev, final int rc, final Object extra) {
        Logger.d(TAG, String.format("dispatchEvent(ev=%d, rc=%d)", ev, rc));
        for (final AsyncResult cb : (Collection<AsyncResult>) mCbList.values()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onResult(ev, rc, extra);
                }
            });
        }
    }

    protected void threadSafeAbort(final Thread th) {
        if (th != null && th.isAlive()) {
            try {
                // The thread is interrupted first, then joined for at most WAITFOR_THREADABORT.
                th.interrupt();
                th.join(WAITFOR_THREADABORT);
            } catch (InterruptedException e) {
                // If the calling thread is interrupted while joining, the exception is logged and
                // the method returns without waiting further.
                Logger.w(TAG, "threadSafeAbort ok", e);
            }
        }
    }

    void abort() {
        // Threadの中断は特定の派生クラスが実装すべきである
    }

    public static boolean isLocalError(int rc) {
        // E.g. RC_EXCEPTION (-3) and RC_PENDING (-100) are local. 0 is not.
        return rc < RC_OK;
    }

    public static boolean isHttpError(int rc) {
        // E.g. 404 counts as HTTP, while 99 does not.
        return rc > RC_SVR_RANGE_MAX;
    }

    public static boolean isServerError(int rc) {
        if (rc == RC_OK)
            return false; // SUCCESS
        if (rc > RC_SVR_RANGE_MAX)
            return false; // KNOWN HTTP ERROR
        if (rc < RC_OK)
            return false; // KNOWM LOCAL ERROR
        // Only 1–99 reaches here, so 7 is a server error while 0, -3 and 404 are not.
        return true; // ABOVE CONDITIONS ARE FALSE
    }

    /**
     * サーバーにアップするパート名：オリジナルデータ
     */
    public static final String PARTKEY_FILE = "file";

    /**
     * サーバーにアップするパート名：XMLデータ
     */
    public static final String PARTKEY_XML_DATA = "convertParams";

    public static final String PARTKEY_FILE_KIND = "fileKind";

    public static final String PARTKEY_DOWNLOAD_TYPE = "downloadType";
    public static final String PARTKEY_CONVERT_ID = "convertId";
    public static final String PARTKEY_FILE_ID = "fileId";
    public static final String PARTKEY_FROM_PAGE = "from";

    /**
     * Relative paths ending in "/", for appending to NODE_URI.
     */
    protected static final String CMD_GET_CAPABILITY = "getCapability/";
    protected static final String CMD_UPLOAD = "upload/";
    protected static final String CMD_GET_FILEID = "getFileId/";
    protected static final String CMD_GET_PAGECOUNT = "getPageCount/";
    protected static final String CMD_CONVERT = "convert/";
    protected static final String CMD_GET_CONVERTEDDATA = "getConvertedData/";
    protected static final String CMD_CANCEL_PROCESS = "cancelProcess/";

    //TEMP

    public static final File PDFBASEFOLDER =
            new File(BrFolder.mExternalTempFolder + "/pdfcache");
    /**
     * These static paths are built once from BrFolder.mExternalTempFolder at class initialization,
     * and every folder sits under PDFBASEFOLDER.
     */
    public static final File GETIMGFOLDER =
            new File(PDFBASEFOLDER + "/download");
    /**
     * The format patterns take an int, e.g. String.format(GETIMGFORMAT, 3) ends in
     * "/download/tmp3".
     */
    public static final String GETIMGFORMAT = GETIMGFOLDER + "/tmp%d";
    public static final File PREVIEWORGFOLDER =
            new File(PDFBASEFOLDER + "/jpeg");
    public static final String PREVIEWORGFORMAT = PREVIEWORGFOLDER + "/org%d.pnq";
    public static final File PREVIEWFOLDER =
            new File(PDFBASEFOLDER + "/preview");
    public static final String PREVIEWFORMAT = PREVIEWFOLDER + "/tmp%d.pnq";
    public static final String THUMB4SELECTFORMAT = PREVIEWFOLDER + "/org%d.thumb";
    public static final File PRINTIMGFOLDER =
            new File(PDFBASEFOLDER + "/print");
    public static final String PRINTIMGFORMAT = PRINTIMGFOLDER + "/tmp%d.jpq";
    public static final int PRINTIMGRESOLUTION = 150;
    public static final int PRINTIMGJPEGQUALITY = 100;
    public static final int ALLPAGEPRINT = -1;

}
