/*
 * Runs a Runnable, or a TaskCallback's onTaskDone, after a delay. schedule creates a Timer whose
 * TimerTickTask posts the action to a Handler made on the scheduling thread, so the action runs on
 * that thread, not on the timer thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;

import java.util.Timer;

/**
 * タイマータスクの後処理クラス
 */
public class DelayedAction {
    Runnable action = null;
    TaskCallback callback = null;
    private Timer timer = null;

    DelayedAction(Runnable action) {
        this.action = action;
    }

    DelayedAction(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * タイマータスクキャンセル時の処理
     */
    public void cancel() {
        // timer stays null until schedule runs, so cancel must come after schedule.
        this.timer.cancel();
    }

    /**
     * タイマータスクスケジュール処理
     *
     * @param seconds 遅延秒数
     */
    void schedule(int seconds) {

        // A Handler made with no arguments binds to the calling thread's Looper, so schedule must
        // be called from a thread that has one.
        Handler handler = new Handler();

        this.timer = new Timer();
        TimerTickTask task = new TimerTickTask(this, handler);

        // Seconds become milliseconds, for example 3 becomes 3000.
        this.timer.schedule(task, seconds * 1000);
    }
}
