/*
 * Callback reporting an integer progress value and, separately, completion.
 */
package com.obvovan.mfc.brprint.generic;

public interface ProgressCallback {
	
	public void onBrProgressChanged(int progress);
	public void onBrCompleted();

}
