/*
 * Timer tick for DelayedAction. It runs on the Timer thread and hands the work to the handler's
 * thread. If no Runnable was given, it first builds one that calls the callback's onTaskDone when
 * a callback is set, then posts the stored action.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;

import java.util.TimerTask;

/**
 * タイマータスク内の処理
 */
class TimerTickTask extends TimerTask {
    final DelayedAction owner;
    final Handler handler;

    TimerTickTask(DelayedAction owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The Runnable is built once and kept in owner.action, so any later tick posts the same
        // object.
        if (this.owner.action == null) {
            this.owner.action = new Runnable() {
                @Override
                public void run() {
                    if (owner.callback != null) {
                        owner.callback.onTaskDone();
                    }
                }
            };
        }
        this.handler.post(this.owner.action);
    }
}
