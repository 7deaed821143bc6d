package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * 中間経過の比率(0-1.0)を通知するリスナーです。
 *
 */
public interface ProgressListener {

    /**
     * 中間経過の比率(0-1.0)を通知します。
     * @param ratio 比率(0-1.0)。
     */
    void onProgress(float ratio);
}
