/*
 * Static helpers for the cloud-storage screens: dp, sp and pixel conversions, cache and thumbnail
 * file naming, splitting of slash-separated service paths, timestamp parsing, error-message
 * matching and ordering of listings. The listing helpers chain together. getStorageObject or
 * getSearchStorageObjs turn generic Entity items into StorageObj instances, then
 * sortAndSetLocalThumbPathofFile or sortAndSetLocalThumbPathofNote puts folders first and gives
 * each file a local thumbnail path flattened by pathStringReplace. No instance state is kept.
 */
package com.obvovan.mfc.brprint.cloudstorage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.view.WindowManager;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class BrStorageServiceGeneric {

    /**
     * Added before truncating to int so positive conversions round half up, e.g. 10.5 dp at
     * density 1.5 gives 15.75 + 0.5 = 16.25, truncated to 16.
     */
    private static final float FLOAT_POINT_FIVE = 0.5f;

    private static final String FILEDASH = "_";

    public static final String STORAGELISTACTIVITYTAG = "StorageListActivity";

    public static final String CHACHE_PREFIX = "docfiler";

    public static final File CHACHE_FOLDER = BrLibApp.CACHE_FOLDER;

    public static final int ONEDRIVE_ID = 102;

    public static final int DROPBOX_ID = 101;

    public static final int GOOGLEDRIVE_ID = 104;

    public static final int EVERNOTE_ID = 103;
    /*
     * evernote shared preferences
     */
    public static final String EVERNOTE_SHARED_PREF = "evernote_shared_pref";

    public static final String PARCELABLE_KEY = "parcelable_key";

    public static final String EVERNOTE_NOTE_FILE_PARENT = "evernote_note_file_parent";

    public static final String EVERNOTE_NOTE_THUMB_PARENT = "evernote_note_thumb_parent";

    /*
     * for evernote entity
     */
    public static final String EVERNOTE_NOTE_CONTENT_KEY = "evernote_note_content_key";

    public static final String EVERNOTE_NOTE_GUID_KEY = "evernote_note_guid_key";

    public static final String EVERNOTE_NOTE_NAME_KEY = "evernote_note_name";

    /**
     * Parent path that marks a folder as shared during sorting; compared by exact string equality.
     */
    public static final String SHARED_FOLDER = "me/skydrive/shared";

    public static final String FRM = "from";

    public static final String INFO_KEY = "serviceItem";

    public static final String ACCOUNT_NAME_KEY = "account_name";

    /*
     * dropbox
     */
    public static final String DROPBOX_SHARED_PREF = "dropbox_shared_pref";

    /*
     * onedrive
     */
    public static final String ONEDRIVE_SHARED_PREF = "SKYDRIVE_ACCOUNT_INFO";

    /* Size in bytes rounded up to kilobytes, at least 1 */
    public static int brFormatFileSize(long size) {
        // Adding 1023 before integer division rounds up: 1500 bytes gives 2523 / 1024 = 2, while 0
        // gives 0 and, like any negative size, is lifted to 1.
        int kb = (int) ((size + 1023L) / 1024L);
        if (kb < 1)
            return 1;
        return kb;
    }

    /**
     * Converts dp to pixels with the display density, e.g. 16 dp at 1.5 gives 24.5, truncated to
     * 24.
     */
    public static int dipConversionToPx(Context con, float dp) {
        final float scale = con.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + FLOAT_POINT_FIVE);
    }

    /**
     * Builds the cache name from the hash of the absolute path, the last-modified time and the
     * length, so a file that is edited or resized maps to a new name and never matches an older
     * entry. Both numbers print as zero-padded hex of at least eight digits; srcFile must not be
     * null.
     */
    public static File getCachedInfoFile(File srcFile) {
        String fileName = null;
        String path = srcFile.getAbsolutePath();
        long time = srcFile.lastModified();
        long length = srcFile.length();

        fileName = String.format(
                "%s/%s_%08x_%08x_%d.json",
                CHACHE_FOLDER,
                CHACHE_PREFIX,
                path.hashCode(),
                time,
                length);

        return new File(fileName);
    }

    /**
     * With two or more segments, returns the text before the first separator, e.g. g1/note gives
     * g1; a one-segment path comes back whole.
     */
    public static String getEvernoteGuid(String path) {

        StringTokenizer st = new StringTokenizer(path, File.separator);

        if (st.countTokens() <= 1)
            return path;

        int indexOf = path.indexOf(File.separator);

        return path.substring(0, indexOf);
    }

    /**
     * Returns everything after the first slash, e.g. g1/My note gives My note; null or a path
     * without a slash gives the separator.
     */
    public static String getEvernoteNotename(String path) {

        if (path == null)
            return File.separator;

        int indexOf = path.indexOf('/');

        if (indexOf < 0)
            return File.separator;

        return path.substring(indexOf + 1, path.length());
    }

    /**
     * Wraps each Entity as a StorageFolder or StorageFile by its mIsDir flag, in input order; any
     * element that isn't an Entity makes the cast throw ClassCastException.
     */
    public static List getEvernoteStorageFile(List entity) {
        List list = new ArrayList();

        for (Object object : entity) {
            if (((Entity) object).mIsDir) {
                list.add(new StorageFolder((Entity) object));
            } else {
                list.add(new StorageFile((Entity) object));
            }
        }
        return list;
    }

    /**
     * Returns the last non-empty segment: a/b/c.pdf gives c.pdf, and a/b/ gives b because
     * StringTokenizer skips empty tokens. A path with no segments gives the separator.
     */
    public static String getFileName(String filePath) {
        StringTokenizer st = new StringTokenizer(filePath, File.separator);

        String last = null;
        while (st.hasMoreTokens()) {
            last = st.nextToken();
        }

        return last == null ? File.separator : last;
    }

    /**
     * Cuts at the last dot, so report.v2.pdf gives report.v2 and .hidden gives an empty string;
     * null, empty or dot-free names come back unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Matches exact MIME strings only, so null or any other type counts as not an image.
     */
    public static boolean getIsImage(String mimetype) {
        if ("image/png".equals(mimetype)
                || "image/x-ms-bmp".equals(mimetype)
                || "image/jpeg".equals(mimetype)
                || "image/bmp".equals(mimetype) || "image/gif".equals(mimetype)) {
            return true;
        }
        return false;
    }

    /* 获取笔记本的guid */
    public static String getNoteGuid(String notename) {

        // Returns the segment just before the last one: a/b/c is cut to a/b, whose last token is
        // b. The name must contain a separator, or substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int lastIndexOf = notename.lastIndexOf(File.separator);

        String pathOfNotegid = notename.substring(0, lastIndexOf);

        StringTokenizer st = new StringTokenizer(pathOfNotegid, File.separator);

        String last = "";
        while (st.hasMoreTokens()) {
            last = st.nextToken();
        }

        return last == null ? File.separator : last;
    }

    /**
     * Same last-segment rule as getFileName, e.g. x/y/key gives key.
     */
    public static String getNoteSharedKey(String notePath) {
        StringTokenizer st = new StringTokenizer(notePath, File.separator);

        String last = null;
        while (st.hasMoreTokens()) {
            last = st.nextToken();
        }

        return last == null ? File.separator : last;
    }

    /**
     * Exact network and server failure messages in several languages, rebuilt on each call and
     * read only by isOneDriveInternalError.
     */
    private static List getOnedriveErrorMsg() {

        List msgs = new ArrayList();

        msgs.add("SSL handshake timed out");
        msgs.add("Unable to resolve host \"login.live.com\": No address associated with hostname");
        msgs.add("Connection to https://login.live.com refused");
        msgs.add("Unable to resolve host \"apis.live.net\": No address associated with hostname");
        msgs.add("The URL could not be found.");
        msgs.add("The connection to the server was unsuccessful.");
        msgs.add("Couldn't find the URL.");
        msgs.add("An error occured while communicating with the server during the operation. Please try again later.");
        msgs.add("The connection to the server timed out.");
        msgs.add("URLが見つかりませんでした。");
        msgs.add("URL が見つかりません。");
        msgs.add("サーバーへの接続がタイムアウトになりました。");
        msgs.add("サーバーへの接続に失敗しました。");
        msgs.add("安全な接続を確立できませんでした。");

        msgs.add("net::ERR_NAME_NOT_RESOLVED");
        msgs.add("net::ERR_ADDRESS_UNREACHABLE");
        msgs.add("net::ERR_CONNECTION_REFUSED");
        msgs.add("net::ERR_CONNECTION_TIMED_OUT");
        msgs.add("net::ERR_SOCKET_NOT_CONNECTED");
        msgs.add("net::ERR_CONNECTION_RESET");
        msgs.add("net::ERR_TIMED_OUT");
        msgs.add("找不到该网址。");
        msgs.add("无法连接到服务器。");
        msgs.add("无法建立安全连接。");
        msgs.add("与服务器的连接超时。");

        return msgs;
    }

    /**
     * Drops the last segment: /a/b gives /a, and me/skydrive/shared/x gives SHARED_FOLDER. A path
     * with one segment or none, such as a or /a, gives /.
     */
    public static String getParentPath(String path) {
        StringTokenizer st = new StringTokenizer(path, File.separator);
        if (st.countTokens() <= 1)
            return "/";
        int indexOf = path.lastIndexOf(File.separator);
        return path.substring(0, indexOf);
    }

    /**
     * Multiplies available blocks by block size, e.g. 1000 blocks of 4096 bytes give 4096000. An
     * unmounted card, or a StatFs query that throws, leaves availableBlocks at 0, so the result is
     * 0.
     */
    public static long getSDcardCapacity() {
        long blockSize = 1;
        long availableBlocks = 0;
        long freeSize = 0;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            try {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            } catch (Exception e) {
            }
        }
        freeSize = availableBlocks * blockSize;
        return freeSize;

    }

    /**
     * StorageObj.create may return null; null results and directories are dropped, so search
     * results hold files only.
     */
    public static List getSearchStorageObjs(List entity) {

        List temp = new ArrayList();

        for (Object object : entity) {

            StorageObj so = StorageObj.create((Entity) object);

            if (so != null && !so.isDir()) {
                temp.add(so);
            }
        }

        return temp;
    }

    /**
     * Keeps files and folders alike; only null results from create are dropped.
     */
    public static List getStorageObject(List entity) {

        List temp = new ArrayList();

        for (Object object : entity) {

            StorageObj so = StorageObj.create((Entity) object);

            if (so != null) {
                temp.add(so);
            }
        }

        return temp;
    }

    /**
     * Uses the getCachedInfoFile naming with a .thumb suffix, so each thumbnail is tied to one
     * version of the file; a null source returns null.
     */
    public static File getThumbFile(File srcFile) {
        File thumbFile = null;

        if (srcFile == null) {
            return thumbFile;
        }

        String fileName = null;
        String path = srcFile.getAbsolutePath();
        long time = srcFile.lastModified();
        long length = srcFile.length();

        fileName = String.format(
                "%s/%s_%08x_%08x_%d.thumb",
                CHACHE_FOLDER,
                CHACHE_PREFIX,
                path.hashCode(),
                time,
                length);

        return new File(fileName);
    }

    /**
     * Writes each byte as two uppercase hex digits. Masking with 0xff turns -1 into 255, so {0x0a,
     * -1} gives 0AFF, and an empty array gives an empty string.
     */
    public static String hexBytesToString(byte[] bPassowrd) {
        int i = 0;
        String s = "";
        while (i < bPassowrd.length) {
            String s1 = Integer.toHexString(bPassowrd[i] & 0xff);
            if (s1.length() == 1)
                s1 = "0" + s1;
            s = s + s1.toUpperCase();
            i = i + 1;
        }
        return s;
    }

    /**
     * Null is never internal. Any message containing timed out matches, e.g. Read timed out;
     * otherwise it must equal one list entry exactly, with the same case and punctuation.
     */
    public static boolean isOneDriveInternalError(String errMsg) {
        if (errMsg == null) {
            return false;
        }
        if (-1 != errMsg.indexOf("timed out")) {
            return true;
        }
        List msgs = new ArrayList();
        msgs.addAll(getOnedriveErrorMsg());
        for (Object mm : msgs) {
            if (((String) mm).equals(errMsg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the size bits of screenLayout, so large and xlarge screens pass and small and
     * normal don't.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Converts width and height to dp and returns the larger, so the result is the same in
     * portrait and landscape. For example, 1080 x 1920 px at density 2.0 gives 540 and 960 dp, so
     * 960, and minWindowDefaultDisplay gives 540.
     */
    public static int maxWindowDefaultDisplay(Context context) {

        int maxWindowDefault = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth());
        int screenWidth = pxConversionToDip(context, maxWindowDefault);

        maxWindowDefault = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight());
        int screenheight = pxConversionToDip(context, maxWindowDefault);

        return screenWidth > screenheight ? screenWidth : screenheight;
    }

    public static int minWindowDefaultDisplay(Context context) {

        int maxWindowDefault = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth());
        int screenWidth = pxConversionToDip(context, maxWindowDefault);

        maxWindowDefault = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight());
        int screenheight = pxConversionToDip(context, maxWindowDefault);

        return screenWidth < screenheight ? screenWidth : screenheight;
    }

    /**
     * Flattens a path into a single file name, e.g. 100/a:b|c gives 100_a_b_c.
     */
    public static String pathStringReplace(String path) {
        return path.replace(File.separator, "_").replace(":", "_")
                .replace("|", "_");
    }

    /**
     * Inverse of dipConversionToPx with the same rounding, e.g. 1080 px at density 2.0 gives
     * 540.5, truncated to 540.
     */
    public static int pxConversionToDip(Context con, float px) {
        final float scale = con.getResources().getDisplayMetrics().density;
        return (int) (px / scale + FLOAT_POINT_FIVE);
    }

    /**
     * Sorts in place by title lowercased with Locale.US, so the order doesn't depend on the device
     * locale, and returns the same list. Collections.sort is stable, so equal titles keep their
     * input order.
     */
    private static List sort(List all) {
        Collections.sort(all, new Comparator<StorageObj>() {

            public int compare(StorageObj lhs, StorageObj rhs) {
                return lhs.getTitle().toLowerCase(Locale.US).compareTo(
                        rhs.getTitle().toLowerCase(Locale.US));
            }
        });

        return all;
    }

    /**
     * Returns three groups in this order: folders whose parent path equals SHARED_FOLDER, marked
     * shared and kept in input order; other folders sorted by title; then files sorted by title.
     * Each file also gets a local thumbnail path.
     */
    public static List sortAndSetLocalThumbPathofFile(List storageObjectList, String thumbOfimagefile, String thumbOfOtherfile) {

        int size = storageObjectList.size();

        List temp = new ArrayList();

        List xFile = new ArrayList();

        List xFolder = new ArrayList();

        for (int i = 0; i < size; i++) {

            if (((StorageObj) storageObjectList.get(i)).isDir()) {
                if (getParentPath(((StorageObj) storageObjectList.get(i)).getPath()).equals(SHARED_FOLDER)) {
                    ((StorageObj) storageObjectList.get(i)).setIsSharedFolder(true);
                    temp.add(storageObjectList.get(i));
                } else {
                    xFolder.add(storageObjectList.get(i));
                }
            } else {

                // An image/jpeg file goes into the image directory with its modified time and path
                // flattened, e.g. time 100 and path /a/b.jpg under /t give /t/100_a_b.jpg. When
                // getExtByFilename returns null, the extension that MIME2EXT maps from the type is
                // appended.
                if ("image/jpeg".equals(((StorageObj) storageObjectList.get(i)).getObjectType())) {

                    String ext = StorageFileType.getExtByFilename(getFileName(((StorageObj) storageObjectList.get(i)).getPath()));

                    if (ext == null) {
                        ((StorageObj) storageObjectList.get(i)).setLocalFilePath(thumbOfimagefile + File.separator +

                                pathStringReplace(((StorageObj) storageObjectList.get(i)).getModifiedTime() + ((StorageObj) storageObjectList.get(i)).getPath())

                                + StorageFileType.MIME2EXT.get(((StorageObj) storageObjectList.get(i)).getObjectType()));
                    } else {
                        ((StorageObj) storageObjectList.get(i)).setLocalFilePath(thumbOfimagefile + File.separator + pathStringReplace(((StorageObj) storageObjectList.get(i)).getModifiedTime() + ((StorageObj) storageObjectList.get(i)).getPath()));

                    }
                } else {
                    // Other types use the other directory. A name without a recognized extension
                    // is built from modified time, separator and title, not from the path, before
                    // the mapped extension is appended.
                    String ext = StorageFileType.getExtByFilename(getFileName(((StorageObj) storageObjectList.get(i)).getPath()));

                    if (ext == null) {
                        ((StorageObj) storageObjectList.get(i)).setLocalFilePath(thumbOfOtherfile + File.separator +
                                pathStringReplace(((StorageObj) storageObjectList.get(i)).getModifiedTime() + File.separator + ((StorageObj) storageObjectList.get(i)).getTitle())
                                + StorageFileType.MIME2EXT.get(((StorageObj) storageObjectList.get(i)).getObjectType()));
                    } else {
                        ((StorageObj) storageObjectList.get(i)).setLocalFilePath(thumbOfOtherfile + File.separator + pathStringReplace(((StorageObj) storageObjectList.get(i)).getModifiedTime() + ((StorageObj) storageObjectList.get(i)).getPath()));
                    }
                }
                xFile.add(storageObjectList.get(i));
            }
        }

        temp.addAll(sort(xFolder));
        temp.addAll(sort(xFile));

        return temp;
    }

    /**
     * Returns all folders sorted by note name, then files in input order. When onedrive is set,
     * folders whose parent path equals SHARED_FOLDER are marked shared but stay inside the sorted
     * group. Each file gets a .jpg path from its modified time and first path segment, e.g. time
     * 100 and path g1/note give 100g1.jpg.
     */
    public static List sortAndSetLocalThumbPathofNote(List notebookList, String thumbOfStoragefolder, String thumbOfOtherfile, boolean onedrive) {

        int size = notebookList.size();

        List temp = new ArrayList();

        List xFile = new ArrayList();

        List xFolder = new ArrayList();

        for (int i = 0; i < size; i++) {

            if (((StorageObj) notebookList.get(i)).isDir()) {

                if (onedrive) {

                    if (((StorageObj) notebookList.get(i)).getParentPath().equals(SHARED_FOLDER)) {
                        ((StorageObj) notebookList.get(i)).setIsSharedFolder(true);
                    }

                }
                xFolder.add(notebookList.get(i));
            } else {

                ((StorageObj) notebookList.get(i)).setLocalFilePath(
                        (thumbOfStoragefolder + File.separator)

                                + pathStringReplace(((StorageObj) notebookList.get(i)).getModifiedTime() + getEvernoteGuid(((StorageObj) notebookList.get(i)).getPath())) + ".jpg");

                xFile.add(notebookList.get(i));
            }

        }

        temp.addAll(sortNotebook(xFolder));
        temp.addAll(xFile);

        return temp;
    }

    /**
     * Compares the part of each path after the first slash. Paths without a slash all map to the
     * separator and compare equal, so they keep their input order.
     */
    private static List sortNotebook(List all) {
        Collections.sort(all, new Comparator<StorageObj>() {

            public int compare(StorageObj lhs, StorageObj rhs) {
                return getEvernoteNotename(lhs.getPath()).toLowerCase(Locale.US).compareTo(
                        getEvernoteNotename(rhs.getPath()).toLowerCase(Locale.US));
            }
        });

        return all;
    }

    /**
     * scaledDensity includes the user's font-size setting, e.g. 14 sp at 2.0 gives 28.5, truncated
     * to 28.
     */
    public static int spConversionToPx(Context con, float sp) {
        final float scale = con.getResources().getDisplayMetrics().scaledDensity;

        return (int) (sp * scale + FLOAT_POINT_FIVE);
    }

    /**
     * Null input yields the current time; text that no pattern parses yields null.
     */
    public static Date stringtoDate(String strtime) {

        if (strtime == null)
            return new Date();

        Date parse = null;
        // A trailing Z means UTC. Three patterns are tried in turn: whole seconds, then a
        // six-digit fraction after an underscore, then milliseconds after a dot. Each fails when
        // the character after the seconds differs from what it expects, which passes control to
        // the next.
        if (strtime.endsWith("Z")) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                parse = df.parse(strtime);
            } catch (ParseException e) {
                try {
                    SimpleDateFormat matter1 = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss_SSSSSS'Z'", Locale.US);
                    matter1.setLenient(true);
                    matter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    parse = matter1.parse(strtime);
                } catch (ParseException e2) {
                    try {
                        SimpleDateFormat matter2 = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        matter2.setLenient(true);
                        matter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        parse = matter2.parse(strtime);
                    } catch (ParseException e3) {
                    }
                }

            }
        } else {
            try {
                // Without a trailing Z, the text must end in a numeric offset such as +0900, read
                // by the Z pattern letter; that offset fixes the instant, so no time zone is set.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                parse = df.parse(strtime);
            } catch (ParseException pe) {
            }
        }
        return parse;
    }

    /**
     * Uses the default locale's default date-time style and the default time zone.
     */
    public static String toLocaleString(Date date) {
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * Width in pixels, which follows the current rotation.
     */
    public static int windowDefaultDisplay(Context context) {
        return (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth());
    }

    public static int windowDefaultDisplayByDip(Context context) {
        return pxConversionToDip(context, windowDefaultDisplay(context));
    }

    /**
     * Deletes any existing file first so that createNewFile makes a fresh empty one, then writes
     * and flushes data, leaving exactly those bytes. createNewFile throws IOException when the
     * parent folder is missing.
     */
    public static File writeFileToSD(byte[] data, String path) throws IOException {
        File file = new File(path);
        file.delete();
        file.createNewFile();
        if (file.exists()) {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.flush();
            fos.close();
        }
        return file;
    }

}
