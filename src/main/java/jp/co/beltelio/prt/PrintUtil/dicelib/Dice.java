/*
 * Copies two parameter files from the app assets into a cache directory when the object is
 * constructed, then hands their paths to DiceJni to clip an image or find its apexes. clipImage
 * uses the dice001.prm copy, while clipImageInto and getApexes use dice110.prm. Each public method
 * returns -1 or null without calling DiceJni when the copy it needs has no path.
 */
package jp.co.beltelio.prt.PrintUtil.dicelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps the image clipper.
 */
public class Dice {

    // The native clipper (dice-jni, OpenCV) stands in as Java: DiceJni (stubs/android).

    private String dice110Path = null;
    /**
     * As with dice110Path, null here means the asset could not be cached, and the matching public
     * methods then fail at once.
     */
    private String dice001Path = null;
    private String logTag = "Dice";

    public Dice(final Context context) {
        Log.d(logTag, "Dice constructor.");
        this.dice110Path = copyAssetToCache(context, "dice110.prm");
        this.dice001Path = copyAssetToCache(context, "dice001.prm");
    }

    /**
     * Returns the absolute path of a cached copy of the named asset, or null when there is no
     * external cache directory or the copy throws. An existing file is reused without being
     * compared to the asset, so the copy only happens when the file is missing.
     */
    private String copyAssetToCache(final Context context, final String asset) {
        String path = null;
        String cacheDir;
        // From KitKat on, only the external cache is used, and its absence ends the method with
        // null. Older versions use the internal cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null) {
                return null;
            }
            cacheDir = externalCacheDir.getAbsolutePath();
        } else {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        File resourceFile = new File(cacheDir + "/" + asset);

        if (resourceFile.exists()) {
            path = resourceFile.getAbsolutePath();
        } else {
            AssetManager am = context.getAssets();
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = am.open(asset);
                out = new FileOutputStream(resourceFile);
                byte[] buf = new byte[1000];
                int len;
                // Copies the asset in chunks of up to 1000 bytes until read reports end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // The path is set only after the whole stream has been written, so a copy that
                // throws returns null.
                path = resourceFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {

                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    private int clipImageJni(String srcPath, String distPath, String dicePath, int[] apex) {
        return DiceJni.clipImage(srcPath, distPath, dicePath, apex);
    }

    private int[] getApexesJni(String imagePath, String dicePath) {
        return DiceJni.getApexes(imagePath, dicePath);
    }

    public int clipImage(String srcPath, String distPath) {
        if (this.dice001Path == null) {
            return -1;
        }
        // Passes null for the apex argument; only clipImageInto supplies an array, and it uses the
        // other parameter file.
        return clipImageJni(srcPath, distPath, this.dice001Path, null);
    }

    public int clipImageInto(String srcPath, String distPath, int[] apex) {
        if (this.dice110Path == null) {
            return -1;
        }
        return clipImageJni(srcPath, distPath, this.dice110Path, apex);
    }

    public int[] getApexes(String imagePath) {
        if (this.dice110Path == null) {
            return null;
        }
        return getApexesJni(imagePath, this.dice110Path);
    }
}
