/*
 * Single-method callback that reports whether an operation succeeded, true meaning success.
 */
package jp.co.beltelio.prt.PrintUtil;

/**
 * コールバックインターフェース
 */
public interface Callback {
    void onResult(boolean successed);
}
