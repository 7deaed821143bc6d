/*
 * Callback that DelayedAction runs on the handler's thread when it was built without a Runnable.
 */
package jp.co.beltelio.prt.PrintUtil;

/**
 * タイマータスク完了後処理
 */
public interface TaskCallback {
    public void onTaskDone();
}
