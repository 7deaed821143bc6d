package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Callback for per-page results and overall progress as a float.
 */
public interface ProgressCallback {
    void onPageFinished(int i, String str, String str2);

    void onProgress(float f);
}
