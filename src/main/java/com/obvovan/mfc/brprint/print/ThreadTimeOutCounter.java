package com.obvovan.mfc.brprint.print;

/**
 * Marks the time of the last exchange with the printer while a job is sent, so a waiting cancel
 * can tell a stalled printer from a busy one.
 */
public class ThreadTimeOutCounter {
	private static final ThreadTimeOutCounter sInstance = new ThreadTimeOutCounter();
	private long mLastRefresh = 0;

	public static ThreadTimeOutCounter getInstance() {
		return sInstance;
	}

	public synchronized void refreshCounter() {
		// Wall-clock milliseconds. The lock makes the 64-bit write whole for readers that hold the
		// same lock.
		mLastRefresh = System.currentTimeMillis();
	}
}
