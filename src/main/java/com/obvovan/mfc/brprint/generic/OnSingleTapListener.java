/*
 * Listener that receives the view which was single-tapped.
 */
package com.obvovan.mfc.brprint.generic;

import android.view.View;

public interface OnSingleTapListener {

	public void onSingleTapped(View view);
}
