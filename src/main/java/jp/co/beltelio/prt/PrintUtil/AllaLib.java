package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

/** Wrapper for the native ALLA library.
 */

public class AllaLib {
    private static final String TAG = "PrintUtil.AllaLib";

    static {
        // A load failure is only logged, so the class still initializes. fxalla5Proc then throws
        // UnsatisfiedLinkError when called.
        try {
            System.loadLibrary ("alla");
        } catch (Throwable e) {
            Log.e(TAG, "System.loadLibrary(\"alla\") failed. " + e);
        }
        Log.i(TAG, "liballa.so loaded.");
    }

    /** fxalla5Proc ALLA Interface
     * @param inputFileFullPath input file full path
     * @param outputFileFullPath output file full path
     * @param rasterHEader CPSI Raster header
     * @param colMode color mode
     * @param rotateLandscape rotate landscape option
     * @return Processing result string
     */
    public native String fxalla5Proc(String inputFileFullPath, String outputFileFullPath,
                                     RasterHeader rasterHEader,
                                     int colMode, int rotateLandscape);
}
