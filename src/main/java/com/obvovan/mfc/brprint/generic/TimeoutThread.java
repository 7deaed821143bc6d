/*
 * Counts down a number of seconds on its own thread with a one-second sleep per step, then posts
 * onTimeout to the given Handler unless terminateThread was called first. For a count of 3, the
 * callback is posted after about three seconds.
 */
package com.obvovan.mfc.brprint.generic;

import android.os.Handler;

public class TimeoutThread extends Thread {

	OnTimeoutListener mListener = null;
	int mTimeoutSec = 10;
	Handler mHandler = null;
	boolean mRunFlag = true;
	boolean mIsRunning = true;
	
	public TimeoutThread(Handler h, OnTimeoutListener l, int sec) {
		
		mHandler = h;
		mListener = l;
		mTimeoutSec = sec;
	}
	
	public boolean isTerminated() {
		
		return !mIsRunning;
	}
	
	/**
	 * Changes the remaining count while the thread runs; a value of 0 or below ends the countdown
	 * after the current sleep and still fires the callback.
	 */
	public void resetTimeoutSec(int sec) {
		
		mTimeoutSec = sec;
	}
	
	@Override
	public void run() {
		
		while ( mRunFlag && mTimeoutSec > 0 )  {
			
			try {
				
				// An exception from sleep, such as an interrupt, ends run at once without posting
				// the callback.
				sleep(1000);
				mTimeoutSec--;
			} catch (Exception e) {
				
				e.printStackTrace();
				return;
			}
		}
		
		if ( mRunFlag ) {
			
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					mListener.onTimeout();
				}});
		}
		
		mIsRunning = false;
	}
	
	/**
	 * Clearing the flag stops the loop within about one second and suppresses the callback;
	 * mIsRunning turns false once run finishes.
	 */
	public void terminateThread() {
		
		mRunFlag = false;
		mTimeoutSec = 0;
	}
}
