/*
 * Receiver for float progress updates and a final code, message and detail.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface ProgressCallback {
    void onPageFinished(int errorCode, String errorMessage, String errorDetail);

    void onProgress(float amount);
}
