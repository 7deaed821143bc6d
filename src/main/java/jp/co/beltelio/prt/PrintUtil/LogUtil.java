/*
 * Builds a diagnostic zip and keeps two flags in the default shared preferences. createLogZip
 * dumps the current logcat buffer into <clientId>.log inside a log folder under the external
 * cache. It adds <clientId>.prn from the cache root when that file exists, and returns the zip, or
 * null on any I/O failure. deleteLogFiles removes the same two files. The send-log flag and the
 * save-job expiry are separate keys: extendSaveJobExpire stores now plus one day, and
 * isSaveJobExpired compares the clock with that value.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {
    /**
     * Appended to the external cache path, so the zip lands in a log subfolder while the .prn file
     * is read from the cache root itself.
     */
    static String LOG_DIR = "/log/";


    public static File createLogZip(Context context) {
        File zipFile = null;
        // The analytics client id names every file here, so createLogZip and deleteLogFiles agree
        // on the same zip and .prn names.
        String error = new AnalyticsTracker2(context).getClientId();
        InputStream logcatInputStream = null;
        FileInputStream prnFileInputStream = null;
        ZipOutputStream zos = null;

        try {
            String errorLog = error;
            // Started before the cache check; if the check then throws, the finally block still
            // closes this stream.
            logcatInputStream = readLogcat();

            File cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable; throwing routes
            // to the catch, which makes the method return null.
            if (cacheDir == null) {
                throw new IOException("External cache directory is not available");
            }
            File path = new File(
                    cacheDir.getAbsoluteFile()
                            + LOG_DIR);
            if (!path.exists()) {
                path.mkdir();
            }
            zipFile = new File(path, errorLog + ".zip");
            // A leftover zip from an earlier call is replaced, not appended to.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipFile.createNewFile();

            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // Putting Logcat log
            zos.putNextEntry(new ZipEntry(errorLog + ".log"));
            byte[] buf = new byte[1024];
            int size;
            // Copies until the logcat process closes its output; with -d it exits after dumping,
            // so read returns -1 at the end of the dump.
            while (-1 != (size = logcatInputStream.read(buf))) {
                zos.write(buf, 0, size);
            }
            zos.closeEntry();

            // Putting Print File
            File prnFile = new File(context.getExternalCacheDir(),
                    errorLog + ".prn");
            // The print file is optional; without it the zip holds only the log entry.
            if (prnFile.exists()) {
                prnFileInputStream = new FileInputStream(prnFile);

                zos.putNextEntry(new ZipEntry(errorLog + ".prn"));
                while (-1 != (size = prnFileInputStream.read(buf))) {
                    zos.write(buf, 0, size);
                }
                zos.closeEntry();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure yields null, even if a partial zip was already written to disk.
            zipFile = null;
        } finally {
            if (logcatInputStream != null) {
                try {
                    logcatInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (prnFileInputStream != null) {
                try {
                    prnFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Closing the ZipOutputStream writes the zip's central directory, so the file is
            // complete only after this close.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipFile;
    }

    /**
     * Runs logcat -d -v time, which prints the buffered log with timestamps and exits; the caller
     * owns the returned stdout stream and must close it.
     */
    private static InputStream readLogcat() throws IOException {
        List<String> cmd =new ArrayList();
        cmd.add("logcat");
        cmd.add("-d");
        cmd.add("-v");
        cmd.add("time");
        Process p = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
        return p.getInputStream();
    }


    /**
     * commit writes synchronously, so the flag is saved before this method returns.
     */
    public static void setSendLogJob(Context context, boolean sendLog){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("send_log_job", sendLog);
        edit.commit();
    }


    public static void deleteLogFiles(Context context){
        String error = new AnalyticsTracker2(context).getClientId();
        if (context.getExternalCacheDir() == null) {
            return;
        }
        File path = new File(
                context.getExternalCacheDir().getAbsoluteFile()
                        + LOG_DIR);

        File zipFile = new File(path, error + ".zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }

        File prnFile = new File(context.getExternalCacheDir(),
                error + ".prn");
        if (prnFile.exists()) {
            prnFile.delete();
        }
    }

    /**
     * Defaults to false when setSendLogJob was never called.
     */
    public static boolean isSendLogJob(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("send_log_job", false);
    }

    /**
     * When nothing was stored, the default 0 is always in the past, so this reports expired until
     * extendSaveJobExpire has run.
     */
    public static boolean isSaveJobExpired(Context context){
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long jobTime = prefs.getLong("save_job_expire_time", 0);

        if(currentTime > jobTime)
            return true;
        else
            return false;
    }

    public static void extendSaveJobExpire(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        long currentTime = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; this still fits in an int before being
        // added to the long time, so it does not overflow.
        long endTime = currentTime + 24 * 60 * 60 * 1000;
        edit.putLong("save_job_expire_time", endTime);
        edit.commit();
    }
}
