package com.obvovan.mfc.brprint.print;

/**
 * Notify printing progress
 */
public class ProgressChange {

	/**
	 * Notify printing progress
	 *
	 * @param progress print progress value
	 */
	public void onProgressChanged(final int progress) {};

}
