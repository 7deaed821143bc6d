/*
 * Names cache files as the prefix plus the identifier in eight hex digits. It asks FileManager to
 * resolve the file, with a listener that prunes older files sharing the prefix, and can write a
 * bitmap into that file. writeBitmap either returns a fully written file or deletes it and returns
 * null.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class CacheFileCreator {
    private static final String TAG = "Printing.CacheFileCreator";
    private static boolean debugEnabled = false;
    String prefix;
    String fileName;
    private String suffix;

    public CacheFileCreator(String prefix, int identifier, String suffix) {
        this.prefix = prefix;
        // For example, prefix "thumb" and identifier 255 give "thumb.000000ff"; a negative
        // identifier prints as its unsigned 32-bit hex, so -1 gives "thumb.ffffffff".
        this.fileName = String.format("%s.%08x", this.prefix, identifier);
        this.suffix = suffix;
    }

    // Deletes older cache files with the same prefix, keeping the current one.
    void deleteFiles(File dir) {
        if (dir == null) {
            return;
        }

        File[] files = dir.listFiles(new CacheFileFilter(this));
        for (File file : files) {
            if (debugEnabled) {
                Log.v(TAG, "delete " + file.getAbsolutePath());
            }
            file.delete();
        }
    }

    public File createFile(Context context) {
        File file = FileManager.resolveFile(fileName, suffix, new CacheCleanupListener(this), context);
        if (file != null) {
            if (debugEnabled) {
                Log.v(TAG, "create " + file.getAbsolutePath());
            }
        }
        return file;
    }

    public File createBitmapFile(Bitmap bitmap, Context context) {
        // PNG is lossless, so the quality of 100 has no effect on the output.
        return writeBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, context);
    }

    public File writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, Context context) {
        if (bitmap == null) {
            return null;
        }

        File file = createFile(context);
        if (file == null) {
            return null;
        }

        boolean success = false;
        FileOutputStream os = PrintingHelper.newFileOutputStream(file);
        if (os != null) {
            try {
                success = bitmap.compress(format, quality, os);
            } catch (Throwable e) {
                Log.e(TAG, "getBitmap or bitmap.compress failed. " + e);
            } finally {
                PrintingHelper.closeQuietly(os);
            }
        }

        // A failed or thrown compress, or a stream that could not be opened, leaves success false,
        // so the partial file is deleted and null is returned.
        if (!success) {
            file.delete();
            file = null;
        }

        return file;
    }
}
