/*
 * Callback that reports the outcome of an operation as one boolean.
 */
package jp.co.beltelio.prt.PrintUtil;

public interface ResultCallback3 {
    void onResult(boolean result);
}
