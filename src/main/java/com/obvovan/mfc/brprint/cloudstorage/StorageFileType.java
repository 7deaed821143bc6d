/*
 * Translates between file extensions and MIME types using two public static tables, which the
 * static block fills once when the class loads. getExtByFilename pulls a lowercase extension from
 * a name so it can be looked up in EXT2MIME. MIME2EXT goes the other way. The two tables are not
 * inverses of each other: several extensions share one MIME type, two MIME types share ".bmp", and
 * the Google document types map to ".pdf".
 */
package com.obvovan.mfc.brprint.cloudstorage;

import java.util.HashMap;
import java.util.Map;

public class StorageFileType {
    /**
     * Assigned only in the static block, after EXT2MIME is filled; the map is raw, so callers cast
     * its String values.
     */
    public static final Map MIME2EXT;
    /**
     * Keys are lowercase extensions that keep the leading dot, the same form getExtByFilename
     * returns, so its result can be used as a key directly.
     */
    public static final Map EXT2MIME = new HashMap<String, String>();
    public static final String EXT_BMP = ".bmp";
    public static final String EXT_DIB = ".dib";
    public static final String EXT_DOC = ".doc";
    public static final String EXT_DOCX = ".docx";
    public static final String EXT_GIF = ".gif";
    public static final String EXT_JFIF = ".jfif";
    public static final String EXT_JPE = ".jpe";
    public static final String EXT_JPEG = ".jpeg";
    public static final String EXT_JPG = ".jpg";
    public static final String EXT_NOTE = ".note";
    public static final String EXT_PDF = ".pdf";
    public static final String EXT_PNG = ".png";
    public static final String EXT_PPT = ".ppt";
    public static final String EXT_PPTX = ".pptx";
    public static final String EXT_TIFF = ".tiff";
    public static final String EXT_TXT = ".txt";
    public static final String EXT_XLS = ".xls";
    public static final String EXT_XLSX = ".xlsx";
    public static final String MIME_GOOGLE_DOCS = "application/vnd.google-apps.document";
    public static final String MIME_GOOGLE_DRAWING = "application/vnd.google-apps.drawing";
    public static final String MIME_GOOGLE_DRIVE_FILE = "application/vnd.google-apps.file";
    public static final String MIME_GOOGLE_DRIVE_FOLDER = "application/vnd.google-apps.folder";
    public static final String MIME_GOOGLE_FORMS = "application/vnd.google-apps.form";
    public static final String MIME_GOOGLE_SHEETS = "application/vnd.google-apps.spreadsheet";
    public static final String MIME_GOOGLE_SLIDES = "application/vnd.google-apps.presentation";
    public static final String MIME_IMAGE_BMP = "image/bmp";
    public static final String MIME_IMAGE_GIF = "image/gif";
    /**
     * Appears only as a MIME2EXT key, mapping to ".bmp"; no extension maps to it.
     */
    public static final String MIME_IMAGE_PMG = "image/x-ms-bmp";
    public static final String MIME_IMAGE_PNG = "image/png";
    public static final String MIME_IMAGE_TIFF = "image/tiff";
    public static final String MIME_MS_DOC = "application/msword";
    public static final String MIME_MS_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_MS_IMAGE = "image/jpeg";
    public static final String MIME_MS_NOTE = "evernote/note";
    public static final String MIME_MS_PPT = "application/vnd.ms-powerpoint";
    public static final String MIME_MS_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String MIME_MS_XLS = "application/vnd.ms-excel";
    public static final String MIME_MS_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_MS_ZIP = "application/x-compressed";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_TXT = "text/plain";

    static {
        EXT2MIME.put(".txt", MIME_TXT);
        EXT2MIME.put(".pdf", MIME_PDF);
        EXT2MIME.put(".doc", MIME_MS_DOC);
        EXT2MIME.put(".docx", MIME_MS_DOCX);
        EXT2MIME.put(".xls", MIME_MS_XLS);
        EXT2MIME.put(".xlsx", MIME_MS_XLSX);
        EXT2MIME.put(".ppt", MIME_MS_PPT);
        EXT2MIME.put(".pptx", MIME_MS_PPTX);
        // Four JPEG extensions share image/jpeg, but MIME2EXT maps that type back only to ".jpg",
        // so a ".jpeg" name comes back as ".jpg".
        EXT2MIME.put(".jpg", MIME_MS_IMAGE);
        EXT2MIME.put(".jpeg", MIME_MS_IMAGE);
        EXT2MIME.put(".jfif", MIME_MS_IMAGE);
        EXT2MIME.put(".jpe", MIME_MS_IMAGE);
        EXT2MIME.put(".png", MIME_IMAGE_PNG);
        EXT2MIME.put(".gif", MIME_IMAGE_GIF);
        EXT2MIME.put(".bmp", MIME_IMAGE_BMP);
        // ".dib" is a bitmap file, so it maps to the BMP type, and ".tiff" maps to the TIFF type.
        EXT2MIME.put(".dib", MIME_IMAGE_BMP);
        EXT2MIME.put(".tiff", MIME_IMAGE_TIFF);
        EXT2MIME.put(".note", MIME_MS_NOTE);
        MIME2EXT = new HashMap<String, String>();
        MIME2EXT.put(MIME_TXT, EXT_TXT);
        MIME2EXT.put(MIME_PDF, EXT_PDF);
        MIME2EXT.put(MIME_MS_DOC, EXT_DOC);
        MIME2EXT.put(MIME_MS_DOCX, EXT_DOCX);
        MIME2EXT.put(MIME_MS_XLS, EXT_XLS);
        MIME2EXT.put(MIME_MS_XLSX, EXT_XLSX);
        MIME2EXT.put(MIME_MS_PPT, EXT_PPT);
        MIME2EXT.put(MIME_MS_PPTX, EXT_PPTX);
        MIME2EXT.put(MIME_MS_IMAGE, EXT_JPG);
        MIME2EXT.put(MIME_IMAGE_BMP, EXT_BMP);
        // Both bitmap MIME types map to ".bmp", so this reverse table has two keys with one value.
        MIME2EXT.put(MIME_IMAGE_PMG, EXT_BMP);
        MIME2EXT.put(MIME_IMAGE_GIF, EXT_GIF);
        MIME2EXT.put(MIME_IMAGE_PNG, EXT_PNG);
        MIME2EXT.put(MIME_IMAGE_TIFF, EXT_TIFF);
        MIME2EXT.put(MIME_MS_NOTE, EXT_NOTE);
        // The Google Docs, Sheets, Slides, Forms and Drawing types all map to ".pdf"; the Drive
        // file and folder types have no entry, so get returns null for them.
        MIME2EXT.put(MIME_GOOGLE_DOCS, EXT_PDF);
        MIME2EXT.put(MIME_GOOGLE_SHEETS, EXT_PDF);
        MIME2EXT.put(MIME_GOOGLE_SLIDES, EXT_PDF);
        MIME2EXT.put(MIME_GOOGLE_FORMS, EXT_PDF);
        MIME2EXT.put(MIME_GOOGLE_DRAWING, EXT_PDF);
    }

    /**
     * Cuts at the last dot in the whole string, so "Report.PDF" gives ".pdf", "a.tar.gz" gives
     * ".gz", a name with no dot gives null, and "dir.v2/readme" gives ".v2/readme", which matches
     * no key.
     */
    public static String getExtByFilename(String str) {
        if (str == null) {
            return null;
        }
        int lastIndexOf = str.lastIndexOf('.');
        return lastIndexOf < 0 ? null : str.substring(lastIndexOf).toLowerCase();
    }
}
