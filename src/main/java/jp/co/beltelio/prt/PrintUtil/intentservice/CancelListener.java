/*
 * Single no-argument callback that CancelReceiver calls when a matching cancel request arrives.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

public interface CancelListener {
    void onCancel();
}
