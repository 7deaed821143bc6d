/*
 * Callback with no arguments, signalling that sending an NDEF message finished.
 */
package com.obvovan.mfc.brprint.generic;

public interface OnNdefSentCompleteIfc {

	public void onNdefSentComplete();
}
