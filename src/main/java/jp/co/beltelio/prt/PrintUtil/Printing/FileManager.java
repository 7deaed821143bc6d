/*
 * Picks a directory for print work files on internal or external storage and creates temporary
 * files there. Before choosing, chooseStorage either runs a FileProcessor on each candidate
 * directory or deletes files matched by a cseq prefix filter. It then compares free bytes and
 * keeps internal storage unless external storage has strictly more. getExternalDir supplies the
 * external candidate, or null when none can be used.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class FileManager {
    /**
     * Off by default; when set, chooseStorage logs the free bytes of each directory and which one
     * it picked.
     */
    private static boolean logEnabled = false;

    public static File getInternalDir(Context context)
    {
        return context.getFilesDir();
    }

    /**
     * Cleans and picks the directory first, then creates the temporary file there through
     * PrintingHelper.
     */
    public static File resolveFile(String cseq, String ext, FileProcessor handler, Context context)
    {
        File dir = chooseStorage(cseq, handler, context);

        return PrintingHelper.createTempFileSafe(cseq, ext, dir);
    }

    /**
     * A handler takes priority over cseq: with both given only the handler runs, and with neither
     * no files are touched.
     */
    public static File chooseStorage(String cseq, FileProcessor handler, Context context)
    {
        File intdir = getInternalDir(context);
        File extdir = getExternalDir(context);

        StatFs inttfs = null;
        StatFs exttfs = null;

        if (handler != null)
        {
            handler.process(intdir);

            if (extdir != null)
            {
                handler.process(extdir);
            }
        } else if (cseq != null)
        {
            deleteMatching(intdir, cseq);

            if (extdir != null)
            {
                deleteMatching(extdir, cseq);
            }
        }

        // Statistics are read after cleanup, so deleted files no longer count against free space.
        inttfs = new StatFs(intdir.getAbsolutePath());

        if (extdir != null)
        {
            exttfs = new StatFs(extdir.getAbsolutePath());
        }

        if (logEnabled)
        {
            Log.v("Printing.FileManager", "emb: \"" + intdir.getAbsolutePath() + "\" free=" + ((long) inttfs.getAvailableBlocks() * (long) inttfs.getBlockSize()));

            if (extdir != null)
            {
                Log.v("Printing.FileManager", "ext: \"" + extdir.getAbsolutePath() + "\" free=" + ((long) exttfs.getAvailableBlocks() * (long) exttfs.getBlockSize()));
            }
        }

        File choice = intdir;

        // Use external storage only when it has more free space than internal storage
        if (extdir != null)
        {
            // Casting to long before multiplying avoids int overflow: 2,000,000 blocks of 4096
            // bytes is about 8.2e9, beyond int range.
            long intFree = (long) inttfs.getAvailableBlocks() * (long) inttfs.getBlockSize();
            long extFree = (long) exttfs.getAvailableBlocks() * (long) exttfs.getBlockSize();

            long free = Math.max(intFree, extFree);

            // A tie keeps internal storage; with 1 GB free on both, intdir is returned.
            choice = intFree >= free ? intdir : extdir;
        }

        if (logEnabled)
        {
            Log.v("Printing.FileManager", "Use " + (choice == intdir ? "emb" : "ext") + " storage.");
        }

        return choice;
    }

    public static void deleteMatching(File dir, String cseq)
    {
        // listFiles returns null when dir cannot be listed as a directory, so that case does
        // nothing; failed deletions are ignored.
        File[] files = dir.listFiles(new PrefixFilenameFilter(cseq));

        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            file.delete();
        }
    }

    /**
     * Returns null when external storage is not mounted or when the fallback folder cannot be
     * used.
     */
    public static File getExternalDir(Context context)
    {
        File dir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Looks up getExternalFilesDir by reflection; when it is absent, a folder named after
            // the package under the external storage root is used instead.
            Method method = PrintingHelper.getPublicMethod(context, "getExternalFilesDir", new Class[]{String.class});

            if (method != null)
            {
                dir = (File) PrintingHelper.invokeMethodObj(method, context, new String(""));
            } else
            {
                File stator = Environment.getExternalStorageDirectory();
                String pkgName = context.getPackageName();

                dir = new File(stator, pkgName);

                // The folder is created if it is missing, and a plain file with the same name
                // leads to null.
                if (!dir.exists())
                {
                    if (!dir.mkdirs())
                    {
                        Log.e("Printing.FileManager", "File(\"" + dir.getAbsolutePath() + "\").mkdirs() failed.");

                        return null;
                    }
                } else if (!dir.isDirectory())
                {
                    Log.e("Printing.FileManager", "create dir(\"" + dir.getAbsolutePath() + "\") failed. same name file exists.");

                    return null;
                }
            }
        }

        return dir;
    }

}
