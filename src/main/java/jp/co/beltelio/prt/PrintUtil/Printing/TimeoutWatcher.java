/*
 * Waits on the scan task's lock for up to the timeout in milliseconds. If the task is still not
 * connected when woken or timed out, it marks the result as scan_Timeout and calls onTimeout.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.util.Log;

class TimeoutWatcher implements Runnable {

    final ScanTask task;
    final long timeout;

    TimeoutWatcher(ScanTask task, long timeout) {
        this.task = task;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        boolean timeoutError = false;

        try {
            synchronized (task.lock) {
                // A notify on the lock ends the wait early. A timeout of 0 waits until notified.
                task.lock.wait(timeout);
                if (!task.connected)
                    timeoutError = true;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait without reporting a timeout.
            Log.e("PrintUtil.ScanTask", "Exception caught when waiting timout scanCommand. " + e);
        }

        if (timeoutError) {
            task.resultCode = ScanError.scan_Timeout;
            task.onTimeout();
        }
    }
}
