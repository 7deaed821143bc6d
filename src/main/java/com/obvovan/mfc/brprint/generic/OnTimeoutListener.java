/*
 * Callback with no arguments; TimeoutThread posts it to a Handler when its countdown expires.
 */
package com.obvovan.mfc.brprint.generic;

public interface OnTimeoutListener {

	public void onTimeout();
}
