/*
 * Waits up to the given time on the thread's own monitor, then posts the runnable through the
 * handler.
 */
package com.obvovan.mfc.brprint.generic;

import android.os.Handler;

/**
 * Posts mListener to mHandler after the given milliseconds have passed.
 */
public class CountdownThread extends Thread {
    long mWaitMilliSec;
    Handler mHandler;
    Runnable mListener;

    public CountdownThread(Handler handler, Runnable runnable, long waitMilliSec) {
        mHandler = handler;
        mListener = runnable;
        mWaitMilliSec = waitMilliSec;
    }

    public synchronized void run() {
        try {
            // An interrupt or a notify on this thread object ends the wait early, and the post
            // still follows. A value of 0 waits until notified.
            wait(mWaitMilliSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.post(mListener);
    }
}
