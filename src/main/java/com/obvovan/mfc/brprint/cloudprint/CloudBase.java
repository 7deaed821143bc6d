/*
 * Holds static lookup tables for the supported document types: extension to MIME type, MIME type
 * to extension, and MIME type to numeric type codes. getExtByFilename produces the lowercase
 * dotted extension that the extension-keyed table expects. A separate single slot tracks the
 * currently previewed document Activity and an optional pre-destroy Runnable.
 * destroyIfDocumentPreviewing finishes the previous Activity before recording the new one. Both
 * slots use weak references, so tracking does not keep an Activity or Runnable alive.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CloudBase {
    public static final String EXT_TXT = ".txt";
    public static final String EXT_PDF = ".pdf";
    public static final String EXT_DOC = ".doc";
    public static final String EXT_DOCX = ".docx";
    public static final String EXT_XLS = ".xls";
    public static final String EXT_XLSX = ".xlsx";
    public static final String EXT_PPT = ".ppt";
    public static final String EXT_PPTX = ".pptx";

    public static final String MIME_TXT = "text/plain";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_MS_DOC = "application/msword";
    public static final String MIME_MS_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_MS_XLS = "application/vnd.ms-excel";
    public static final String MIME_MS_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_MS_PPT = "application/vnd.ms-powerpoint";
    public static final String MIME_MS_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    /**
     * Keys are lowercase with a leading dot, matching getExtByFilename, so a lookup for "A.PDF"
     * through that helper finds "application/pdf".
     */
    public static final Map EXT2MIME = new HashMap<>();

    static {
        EXT2MIME.put(EXT_TXT, MIME_TXT);
        EXT2MIME.put(EXT_PDF, MIME_PDF);
        EXT2MIME.put(EXT_DOC, MIME_MS_DOC);
        EXT2MIME.put(EXT_DOCX, MIME_MS_DOCX);
        EXT2MIME.put(EXT_XLS, MIME_MS_XLS);
        EXT2MIME.put(EXT_XLSX, MIME_MS_XLSX);
        EXT2MIME.put(EXT_PPT, MIME_MS_PPT);
        EXT2MIME.put(EXT_PPTX, MIME_MS_PPTX);
    }

    //PreviewMime2Ext
    public static final Map MIME2EXT = new HashMap<>();

    static {
        MIME2EXT.put(MIME_TXT, EXT_TXT);
        MIME2EXT.put(MIME_PDF, EXT_PDF);
        MIME2EXT.put(MIME_MS_DOC, EXT_DOC);
        MIME2EXT.put(MIME_MS_DOCX, EXT_DOCX);
        MIME2EXT.put(MIME_MS_XLS, EXT_XLS);
        MIME2EXT.put(MIME_MS_XLSX, EXT_XLSX);
        MIME2EXT.put(MIME_MS_PPT, EXT_PPT);
        MIME2EXT.put(MIME_MS_PPTX, EXT_PPTX);
    }

    //MimeToSourceType
    public static final Map MIME2PSSOURCETYPE = new HashMap<>();

    static {
        //SOURCETYPE_TXT       =   4
        //SOURCETYPE_PDF       =   1
        //SOURCETYPE_MS_WORD   =   7
        //SOURCETYPE_MS_EXCEL  =   8
        //SOURCETYPE_MS_POWERPOINT  =   9
        MIME2PSSOURCETYPE.put(MIME_TXT, 4);
        // The old and OOXML formats of each office family share one code, so the code identifies
        // the family and not the exact format.
        MIME2PSSOURCETYPE.put(MIME_PDF, 1);
        MIME2PSSOURCETYPE.put(MIME_MS_DOC, 7);
        MIME2PSSOURCETYPE.put(MIME_MS_DOCX, 7);
        MIME2PSSOURCETYPE.put(MIME_MS_XLS, 8);
        MIME2PSSOURCETYPE.put(MIME_MS_XLSX, 8);
        MIME2PSSOURCETYPE.put(MIME_MS_PPT, 9);
        MIME2PSSOURCETYPE.put(MIME_MS_PPTX, 9);
    }

    /**
     * Null input, or a name without a dot, yields null.
     */
    public static String getExtByFilename(String filename) {
        if (filename == null) return null;

        int pos = filename.lastIndexOf('.');
        if (pos < 0) {
            return null;
        } else {
            // The result keeps the dot and is lowercased, so "report.v2.DOCX" gives ".docx" and
            // "notes." gives ".".
            return filename.substring(pos).toLowerCase();
        }
    }

    /**
     * Has the same eight entries and codes as MIME2PSSOURCETYPE but is a separate map, so changing
     * one leaves the other unchanged.
     */
    public static final Map MIME2APLCHECKTYPE = new HashMap<>();

    static {
        //SOURCETYPE_TXT       =   4
        //SOURCETYPE_PDF       =   1
        //SOURCETYPE_MS_WORD   =   7
        //SOURCETYPE_MS_EXCEL  =   8
        //SOURCETYPE_MS_POWERPOINT  =   9
        MIME2APLCHECKTYPE.put(MIME_TXT, 4);
        MIME2APLCHECKTYPE.put(MIME_PDF, 1);
        MIME2APLCHECKTYPE.put(MIME_MS_DOC, 7);
        MIME2APLCHECKTYPE.put(MIME_MS_DOCX, 7);
        MIME2APLCHECKTYPE.put(MIME_MS_XLS, 8);
        MIME2APLCHECKTYPE.put(MIME_MS_XLSX, 8);
        MIME2APLCHECKTYPE.put(MIME_MS_PPT, 9);
        MIME2APLCHECKTYPE.put(MIME_MS_PPTX, 9);

    }

    /**
     * Holds the two spreadsheet MIME types, for membership tests with contains.
     */
    public static final Set EXCELMIMES = new HashSet<>();
    static {
        EXCELMIMES.add(MIME_MS_XLS);
        EXCELMIMES.add(MIME_MS_XLSX);
    }

    /**
     * If either referent is collected, get() returns null and the previous Activity is simply not
     * finished.
     */
    private static WeakReference mRefDocumentActivity = null;
    private static WeakReference mRefPreDestoryRunnable = null;
    /**
     * Being static synchronized, calls serialize on the class, so two Activities cannot both pass
     * the check and overwrite each other's slot.
     */
    public static synchronized void destroyIfDocumentPreviewing(Activity activity, Runnable runnable) {

        Activity docActivity = (mRefDocumentActivity != null) ? (Activity) mRefDocumentActivity.get() : null;
        // An Activity that is already finishing is neither finished again nor has its Runnable
        // run.
        if (null != docActivity && !docActivity.isFinishing()) {
            Runnable preDestroyRunnable = (mRefPreDestoryRunnable != null) ? (Runnable) mRefPreDestoryRunnable.get() : null;
            if (null != preDestroyRunnable) {
                // The Runnable runs before finish(), while the old Activity is still alive.
                preDestroyRunnable.run();
            }
            docActivity.finish();
        }
        // The new Activity is always recorded, even when nothing was finished.
        mRefDocumentActivity = new WeakReference(activity);
        // Clearing the slot on null keeps an earlier Runnable from running against the new
        // Activity. A Runnable held only here may be collected before it runs.
        if(null == runnable) {
            mRefPreDestoryRunnable = null;
        } else {
            mRefPreDestoryRunnable = new WeakReference(runnable);
        }
    }
}
