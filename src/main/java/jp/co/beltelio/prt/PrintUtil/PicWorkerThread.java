/*
 * Runs picture tasks on one HandlerThread and records each posted task in pendingTasks until
 * removeTask or cancel drops it. start posts every recorded task to a new thread, so tasks posted
 * before start, or still recorded after stop, run on the next start.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

// PicActivityが使う専用スレッド
class PicWorkerThread {

	public PicWorkerThread(PicActivity a, int priority) {
		this.activity = a;
		this.pendingTasks = new ArrayList();
		this.priority = priority;
	}

	public void start() {
		if (thread != null) {
			return;
		}
		// The list is copied and then cleared because post adds each replayed task back; without
		// the clear every task would appear twice.
		List pending = new ArrayList(pendingTasks);
		pendingTasks.clear();
		thread = new HandlerThread("PicActivity", priority);
		thread.start();
		handler = new Handler(thread.getLooper());
		for (Runnable r : (List<Runnable>) pending) {
			post(r);
		}
	}

	public void removeTask(Runnable r) {
		pendingTasks.remove(r);
	}

	public void stop() {
		if (thread == null) {
			return;
		}
		// The handler is cleared first, so posts during or after stop are only recorded. Quitting
		// the looper drops queued messages, but their tasks stay in pendingTasks.
		handler = null;
		Looper looper = thread.getLooper();
		if (looper != null) {
			looper.quit();
		}
		PrintingHelper.joinThread(thread);
		thread = null;
	}

	public void post(Runnable r) {
		pendingTasks.add(r);
		Handler h = handler;
		if (h != null) {
			h.post(r);
		}
	}

	// 登録タスクをキャンセルする
	public void cancel(Runnable r) {
		// Only a post still waiting in the queue is removed; a task that is already running is not
		// interrupted.
		Handler h = handler;
		if (h != null) {
			h.removeCallbacks(r);
		}
		pendingTasks.remove(r);
	}

	private List pendingTasks;
	private HandlerThread thread;
	private Handler handler;
	private int priority;
	final PicActivity activity;
}
