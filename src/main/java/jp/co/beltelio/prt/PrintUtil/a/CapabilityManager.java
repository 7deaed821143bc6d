/*
 * Starts capability lookups for network printers as AsyncTasks and keeps each pending task in a
 * map keyed by its start time in milliseconds. A finished task removes its own entry through
 * cancelTask, and cancelAll cancels whatever remains. getCapability does the lookup itself inside
 * the task's background step.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;

public class CapabilityManager {
	private Context context;
	private HashMap tasks;

	/**
	 * プリンタの機能に関する情報を取得するクラスです。
	 * @param ctx コンテキスト
	 */
	public CapabilityManager(Context ctx){
		context = ctx;
		tasks = new HashMap();
	}

	/**
	 * Cancels the task only if it is not already cancelled, then drops its entry either way; an
	 * unknown timestamp is ignored.
	 */
	void cancelTask(long timestamp) {
		if (tasks.containsKey(timestamp)) {
			CapabilityTask tsk = (CapabilityTask)tasks.get(timestamp);
			boolean c = tsk.isCancelled();
			if (!c) {
				tsk.cancel(true);
			}
			tasks.remove(timestamp);
		}
	}

	/**
	 * プリンタの機能に関する情報を取得します。
	 * @param printer 機能情報を取得するプリンタの情報
	 * @return プリンタの機能情報。 取得できない場合は{@code null}
	 */
	public PrintCapability getCapability(OutputTargetNetworkPrinter printer) {
		PrintCapability capabilities = null;
		String modelName = printer.getModelName();
		// An empty model name yields null. Otherwise a missing library capability becomes an
		// all-UNKNOWN record with empty sets and an empty size list.
		if (!modelName.isEmpty()) {
			PrintCapability libCaps = printer.getPrintCapability();
			if (libCaps != null) {
				capabilities = libCaps;
			} else {
				capabilities = new PrintCapability(
						PrintCapability.Support.UNKNOWN,
						PrintCapability.Support.UNKNOWN,
						PrintCapability.Support.UNKNOWN,
						new TreeSet<PrintCapability.DuplexType>(),
						new TreeSet<PrintCapability.FinisherType>(),
						new ArrayList<Float[]>()
						);
			}
		}

		return capabilities;
	}

	/**
	 * 未完了の機能取得を全てキャンセルする。
	 */
	public void cancelAll() {
		if (!tasks.isEmpty()) {
			Set<Long> keys = tasks.keySet();
			// cancelTask removes entries, so iterate over a copy
			for (long tsk : new ArrayList<Long>(keys)) {
				cancelTask(tsk);
			}
		}

	}

	/**
	 * 指定したプリンタに関する機能情報を要求します。
	 * @param printer プリンタ
	 * @param cb コールバック
	 */
	public void requestCapability(
			OutputTargetNetworkPrinter printer, CapabilityCallback cb) {

		long t = System.currentTimeMillis();
		AsyncTask task = new CapabilityTask(this, printer, cb, t, context);
		task.execute(new Void[0]);

		// execute must be called on the main thread and onPostExecute is posted back to it, so
		// this entry exists before the finished task removes it.
		tasks.put(t, task);
	}
}
