/*
 * Shared base for the cloud office conversion code: it gathers the request field names, server
 * command paths, JSON result keys, return codes, event ids, delays and cache file layouts, plus
 * lookup tables from office MIME types and between paper-size codes. Its only instance state is a
 * Handler and an ordered listener map. Listeners register by id, and dispatchEvent queues each
 * event to every listener through that Handler, so callbacks run on the Handler's thread, not the
 * caller's. Static helpers split a return code into its thousands part and remainder, and
 * threadSafeAbort stops a worker thread with a bounded wait.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import android.annotation.SuppressLint;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;

import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;

import java.io.File;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudOfficeBase extends Application {

    public static final int ALLPAGEPRINT = -1;

    public static final String PARTKEY_CONVERT_ID = "convertId";
    public static final String PARTKEY_FILE = "file";
    public static final String PARTKEY_FROM_PAGE = "from";
    public static final String PARTKEY_TRANSFER_TYPE = "transferType";
    public static final String PARTKEY_DOWNLOAD_TYPE = "downloadType";
    public static final String PARTKEY_OUTPUT_FORMAT = "outputFormat";

    public static final String PARTKEY_XML_DATA = "convertParams";
    public static final String PARTKEY_FILE_ID = "fileId";
    public static final String PARTKEY_FILE_KIND = "fileKind";

    // Excel setting
    public static final String JSON_TOTALPAGE = "TotalPageCount";
    public static final String JSON_EXCELPRINTERSETTINGLIST = "ExcelPrinterSettingList";

    public static final String PARTVAL_FIKE_KIND_AUTO = "auto";
    public static final String PARTVAL_FIKE_KIND_MSWORD = "word";
    public static final String PARTVAL_FIKE_KIND_MSEXCEL = "excel";
    public static final String PARTVAL_FIKE_KIND_MSPOWERPOINT = "powerpoint";

    protected static final int RETRYMAX = 24;

    /**
     * Codes produced on the client side are zero for success or negative, which keeps them apart
     * from the positive server codes declared below.
     */
    public static final int RC_OK = 0;

    public static final int RC_UNKNOWN = -1;

    public static final int RC_ARGS = -2;
    public static final int RC_EXCEPTION = -3;
    public static final int RC_STREAMNOTFOUND = -4; // for server application.
    public static final int RC_FILENOTFOUND = -5; // for server application.
    public static final int RC_JSONFORMATERR = -6;
    public static final int RC_POSTERR = -7;
    public static final int RC_RRPARAMS = -8; // retry or resume parameter err.

    public static final int RC_PENDING = -100;
    public static final int RC_PREVIEW_ERR = -200;
    public static final int RC_PREVIEW_PARTIAL_ERR = -201;

    public static final int RC_HTTP = -1000;

    /* from service call document */
    public static final int RC_SVR_MAJOR = 1000;

    public static final int RC_SVR_NOTYET = RC_SVR_MAJOR + 0;

    public static final int RC_SVR_WARNING_MAJOR = 4000;

    //---------------- SPEC prohibit negative...
    public static final int RC_SVR_RANGE_MIN = 0;
    public static final int RC_SVR_RANGE_MAX = 99;

    //-------------------------------------------
    // individual cmd-base
    public static final int RC_SVR_WRONGPARAMS_BASE = 2000;
    public static final int RC_SVR_CONVERTERR_BASE = 3000;
    public static final int RC_SVR_APPEXCEPTION_BASE = 5000;

    public static final int RC_SVR_SERVERMAINTENANCE = 99000;

    /**
     * Each generic value equals its category base, which is what toGeneric returns for any detail
     * code in that thousand; toGeneric(2012) gives 2000.
     */
    public static final int RC_SVR_WRONGPARAMS_GENERIC = RC_SVR_WRONGPARAMS_BASE + 0;
    // [error] error when required parameter is not set(Common for all functions)
    public static final int RC_SVR_WRONGPARAMS_ARGS = 2001;
    // [error] sService is not set or not from choices in spec.(Common for all functions)
    public static final int RC_SVR_WRONGPARAMS_SSERVICE = 2002;
    // [warning] sFileType is not from choices in spec.
    // [error] when file does not exist, sFileID is not set or sFileID is not valid (Common for all functions)
    public static final int RC_SVR_WRONGPARAMS_FILETYPE = 2003;
    // [error] when sFileSize is out of range for office
    public static final int RC_SVR_WRONGPARAMS_OUTOFSIZE = 2004;
    public static final int RC_SVR_WRONGPARAMS_FILEID = 2005;
    public static final int RC_SVR_WRONGPARAMS_CONVERTID = 2006;
    public static final int RC_SVR_WRONGPARAMS_OFFICE_OUTOFSIZE = 2011;
    public static final int RC_SVR_WRONGPARAMS_OFFICE_OUTOFPAGES = 2012;

    public static final int RC_SVR_CONVERTERR_GENERIC = 3000;
    public static final int RC_SVR_CONVERTERR_FILEBROKEN = 3001; // meaning: unsupported format, or could not convert(maybe structurally broken)
    public static final int RC_SVR_CONVERTERR_PASSWORD = 3002;
    public static final int RC_SVR_CONVERTERR_EDITPROTECT = 3003;
    public static final int RC_SVR_CONVERTERR_IRM = 3004;
    public static final int RC_SVR_CONVERTERR_EMPTY = 3005;

    public static final int RC_SVR_APPEXCEPTION_EXECUTE = 5001;
    public static final int RC_SVR_APPEXCEPTION_WRONGPAGE = 5002;
    public static final int RC_SVR_APPEXCEPTION_HISTORY = 5003;
    public static final int RC_SVR_APPEXCEPTION_EXPIRED = 5004;

    // finite-state transition-event
    public static final int EV_UNKNOWN = -1;
    public static final int EV_ABORT = -2;
    public static final int EV_INIT = 0;
    public static final int EV_GETCAPABILITY = 1;
    public static final int EV_UPLOADED = 2;
    public static final int EV_GETIMAGE = 3;
    public static final int EV_DONE = 4;

    // server-command.
    protected static final String CMD_GET_CAPABILITY = "getCapability/";
    protected static final String CMD_UPLOAD = "upload/";
    protected static final String CMD_ANALYZE = "analyze/";
    protected static final String CMD_CONVERT = "convert/";
    protected static final String CMD_GET_FILEID = "getFileId/";
    protected static final String CMD_GET_CONVERTEDDATA = "getConvertedData/";
    protected static final String CMD_CANCEL_PROCESS = "cancelProcess/";

    // json-result name.
    public static final String JSON_RESULT = "result";
    public static final String JSON_ERRORCODE = "errorCode";
    public static final String JSON_ERRORDETAIL = "errorDetail";

    public static final String JSON_FILEID = "fileId";
    public static final String JSON_CONVERTID = "convertId";
    public static final String JSON_LEFTTIME = "leftTime";

    public static final String JSON_PAGECOUNT = "pageCount"; // for analyze()
    //--------------------------------------------
    // for getCapability() (maxsize on doc_MIME())
    public static final String JSON_DOC_MAXSIZE = "wordMaxSize";
    public static final String JSON_DOC_MAXPAGE = "wordMaxPage";

    // xls
    public static final String JSON_XLS_MAXSIZE = "excelMaxSize";
    public static final String JSON_XLS_MAXPAGE = "excelMaxPage";

    // ppt
    public static final String JSON_PPT_MAXSIZE = "powerpointMaxSize";
    public static final String JSON_PPT_MAXPAGE = "powerpointMaxPage";
    //--------------------------------------------
    // retry intervals
    protected static final int WAITFOR_SERVERACCESS = 60000;
    protected static final int WAITFOR_GETIMAGE = 4000;
    protected static final int WAITFOR_CHECKIMAGE = 100;
    protected static final int WAITFOR_THREADABORT = 10000;
    public static final int PRINTIMGJPEGQUALITY = 100;
    public static final int PRINTIMGRESOLUTION = 150;

    protected static final Uri NODE_URI = Uri.parse("https://bcp.bwc.obvovan.com/CloudProcessor");

    /**
     * All three tables are keyed by the same six Word, Excel and PowerPoint MIME types, legacy and
     * Open XML. MIME2FILE_KIND gives the fileKind value, and the other two give the getCapability
     * JSON key that holds that kind's size or page limit. Any other MIME type, null included, gets
     * null from these plain HashMaps.
     */
    public static final Map MIME2FILE_KIND = new HashMap();
    public static final Map MIME2JSON_MAXSIZE;
    public static final Map MIME2JSON_MAXPAGE;

    static {
        MIME2FILE_KIND.put("application/msword", PARTVAL_FIKE_KIND_MSWORD);
        MIME2FILE_KIND.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", PARTVAL_FIKE_KIND_MSWORD);

        MIME2FILE_KIND.put("application/vnd.ms-excel", PARTVAL_FIKE_KIND_MSEXCEL);
        MIME2FILE_KIND.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", PARTVAL_FIKE_KIND_MSEXCEL);

        MIME2FILE_KIND.put("application/vnd.ms-powerpoint", PARTVAL_FIKE_KIND_MSPOWERPOINT);
        MIME2FILE_KIND.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", PARTVAL_FIKE_KIND_MSPOWERPOINT);


        MIME2JSON_MAXSIZE = new HashMap();
        MIME2JSON_MAXSIZE.put("application/msword", JSON_DOC_MAXSIZE);
        MIME2JSON_MAXSIZE.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", JSON_DOC_MAXSIZE);

        MIME2JSON_MAXSIZE.put("application/vnd.ms-excel", JSON_XLS_MAXSIZE);
        MIME2JSON_MAXSIZE.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", JSON_XLS_MAXSIZE);

        MIME2JSON_MAXSIZE.put("application/vnd.ms-powerpoint", JSON_PPT_MAXSIZE);
        MIME2JSON_MAXSIZE.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", JSON_PPT_MAXSIZE);

        MIME2JSON_MAXPAGE = new HashMap();
        MIME2JSON_MAXPAGE.put("application/msword", JSON_DOC_MAXPAGE);
        MIME2JSON_MAXPAGE.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", JSON_DOC_MAXPAGE);

        MIME2JSON_MAXPAGE.put("application/vnd.ms-excel", JSON_XLS_MAXPAGE);
        MIME2JSON_MAXPAGE.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", JSON_XLS_MAXPAGE);

        MIME2JSON_MAXPAGE.put("application/vnd.ms-powerpoint", JSON_PPT_MAXPAGE);
        MIME2JSON_MAXPAGE.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", JSON_PPT_MAXPAGE);
    }
    //--------------------------------------------
    public static final File OFFICEBASEFOLDER = new File(BrFolder.mExternalTempFolder + "/officecache");

    public static final File GETIMGFOLDER = new File(OFFICEBASEFOLDER.toString() + "/download");
    /**
     * Used with String.format(id, page): id abc and page 3 yield the download folder path followed
     * by /abc.3.
     */
    public static final String GETIMGFORMAT = GETIMGFOLDER.toString() + "/%s.%d"; // id.pageno

    public static final File PREVIEWORGFOLDER = new File(OFFICEBASEFOLDER.toString() + "/jpeg");
    public static final File PREVIEWFOLDER = new File(OFFICEBASEFOLDER.toString() + "/preview");
    /**
     * Takes fileId, page number and start page in that order, so ("abc", 2, 1) gives the preview
     * folder path followed by /abc.2.1.pnq. PRINTIMGFORMAT uses the same argument order under the
     * print folder.
     */
    public static final String PREVIEWFORMAT = PREVIEWFOLDER.toString() + "/%s.%d.%d.pnq"; // fileId.pageno.from

    public static final String THUMB4SELECTFORMAT = PREVIEWFOLDER.toString() + "/%s.%d.thumb";

    public static final File PRINTIMGFOLDER = new File(OFFICEBASEFOLDER.toString() + "/print");
    public static final String PRINTIMGFORMAT = PRINTIMGFOLDER.toString() + "/%s.%d.%d.jpq"; // fileId.pageno.from

    protected final String TAG = "CloudOfficeConvert";

    private static final int MINOR_2 = 2;
    private static final int MINOR_3 = 3;
    private static final int MINOR_4 = 4;
    private static final int MINOR_5 = 5;
    private static final int MINOR_6 = 6;
    private static final int MINOR_11 = 11;
    private static final int MINOR_12 = 12;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object. Construction throws if that thread has no Looper.
     */
    protected Handler mHandler = new Handler();
    /**
     * Maps listener id to AsyncResult. The LinkedHashMap keeps registration order, which is the
     * order in which dispatchEvent queues callbacks.
     */
    protected Map mCbList = new LinkedHashMap();

    /**
     * The state argument is one of the EV_ values and retcode is a return code. The meaning of
     * anyobj depends on the event.
     */
    public interface AsyncResult extends EventListener {
        void onResult(int state, int retcode, Object anyobj);
    }

    /**
     * Putting an id that is already present replaces its callback but keeps that id's earlier
     * place in the dispatch order.
     */
    public void addEventListener(String id, AsyncResult cb) {
        mCbList.put(id, cb);
    }

    public void removeEventListener(String id, AsyncResult cb) {
        mCbList.remove(id);
    }

    // Posts the event to every registered listener on the handler's thread.
    protected void dispatchEvent(int state, int rc, Object anyobj) {
        Logger.d(TAG, String.format("dispatchEvent(ev=%d, rc=%d)", state, rc));
        // No callback runs inside this loop; each is only queued, so listeners receive the event
        // in registration order once the Handler processes its queue.
        for (AsyncResult cb : (Collection<AsyncResult>) mCbList.values()) {
            class ScopeState {
                public int ev;
                public int retcode;
                public AsyncResult arg;
                public Object anyobj;
            }
            // Each iteration gets its own ScopeState, so each queued Runnable holds the listener
            // it was built for together with the event values.
            ScopeState ss = new ScopeState();
            ss.ev = state;
            ss.retcode = rc;
            ss.arg = cb;
            ss.anyobj = anyobj;
            mHandler.post(new Runnable() {
                public void run() {
                    ss.arg.onResult(ss.ev, ss.retcode, ss.anyobj);
                }
            });
        }
    }

    /**
     * Compares the thousands part using integer division: equalsMajor(3002, 3005) is true and
     * equalsMajor(2012, 3012) is false. Division truncates toward zero, so every code from -999 to
     * 999 has major 0.
     */
    public static boolean equalsMajor(int c0, int c1) {
        return c0 / 1000 == c1 / 1000;
    }

    /**
     * Compares remainders mod 1000, so 2002 and 5002 match. Java's % keeps the sign of the
     * dividend, so -1002 has remainder -2 and does not match 2002.
     */
    public static boolean equalsMinor(int c0, int c1) {
        return c0 % 1000 == c1 % 1000;
    }

    public static int getMinor(int code) {
        return code % 1000;
    }

    /**
     * Drops the remainder to leave the category base: toGeneric(3004) is 3000, and
     * toGeneric(-1005) is -1000 because the remainder there is -5.
     */
    public static int toGeneric(int code) {
        return code - code % 1000;
    }

    void abort() {
    }

    /**
     * Returns at once for a null or finished thread; otherwise it interrupts the thread and blocks
     * the caller for up to WAITFOR_THREADABORT milliseconds. The target may still be running when
     * this returns, since join gives up at the timeout.
     */
    protected void threadSafeAbort(Thread t) {
        if (t == null)
            return;

        if (!t.isAlive())
            return;
        try {
            t.interrupt();
            t.join(WAITFOR_THREADABORT);
        } catch (InterruptedException e) {
            Logger.w(TAG, "threadSafeAbort ok", e);
        }
    }

    public static final Map EXCELSIZE2BRPAPERSIZE;
    @SuppressLint("UseSparseArrays")
    public static final Map BRPAPERSIZE2EXCELSIZE;

    static {
        // Forward table with seven pairs. It is a plain HashMap, so an unlisted code yields null.
        // Keys are autoboxed Integers, so a lookup must pass an int or Integer, not a long.
        BRPAPERSIZE2EXCELSIZE = new HashMap();
        // 11x14->EXCELerr
        BRPAPERSIZE2EXCELSIZE.put(2, ExcelPrintSettingPageSize.xlPaperLetter);
        BRPAPERSIZE2EXCELSIZE.put(3, ExcelPrintSettingPageSize.xlPaperA4);
        BRPAPERSIZE2EXCELSIZE.put(4, ExcelPrintSettingPageSize.xlPaperLegal);
        BRPAPERSIZE2EXCELSIZE.put(5, ExcelPrintSettingPageSize.xlPaperA3);
        BRPAPERSIZE2EXCELSIZE.put(6, ExcelPrintSettingPageSize.xlPaperTabloid);
        BRPAPERSIZE2EXCELSIZE.put(7, ExcelPrintSettingPageSize.xlPaperB4);

        BRPAPERSIZE2EXCELSIZE.put(9, ExcelPrintSettingPageSize.xlPaperB5);
    }

    static {
        // unknown or null keys map to -1
        EXCELSIZE2BRPAPERSIZE = new HashMap() {
            @Override
            public Integer get(Object key) {
                if (key == null || !super.containsKey(key))
                    return -1;
                return (Integer) super.get(key);
            }
        };

        // Lists the same seven pairs as BRPAPERSIZE2EXCELSIZE in the opposite direction, so both
        // blocks must be kept in step when a size is added.
        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperLetter, 2/*(Letter (8-1/2 x 11 in))*/);
        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperA4, 3);
        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperLegal, 4);
        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperA3, 5);
        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperTabloid, 6);
        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperB4, 7);

        EXCELSIZE2BRPAPERSIZE.put(ExcelPrintSettingPageSize.xlPaperB5, 9);
    }

}
