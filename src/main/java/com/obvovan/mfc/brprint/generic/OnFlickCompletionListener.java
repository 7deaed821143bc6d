/*
 * Listener that receives the view whose flick gesture finished.
 */
package com.obvovan.mfc.brprint.generic;

import android.view.View;

public interface OnFlickCompletionListener {

	public void onFlickCompleted(View view);
}
