/*
 * Listener that receives the view which was double-tapped.
 */
package com.obvovan.mfc.brprint.generic;

import android.view.View;

public interface OnDoubleTapListener {

	public void onDoubleTapped(View view);
}
