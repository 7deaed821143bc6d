/*
 * Callback that receives a changed message string.
 */
package com.obvovan.mfc.brprint.generic;

public interface MessageCallback {

	public void onBrMessageChanged(String msg);
}
