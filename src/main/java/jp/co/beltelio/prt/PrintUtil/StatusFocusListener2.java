/*
 * Focus listener that refreshes the status monitor's queue each time the watched field loses
 * focus.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class StatusFocusListener2 implements View.OnFocusChangeListener {

	final StatusMonitorActivity activity;

	StatusFocusListener2(StatusMonitorActivity al){

		activity = al;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if(!hasFocus){

			activity.updateQueue();
		}
	}
}
