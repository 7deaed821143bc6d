/*
 * When focus leaves the watched view, clears the port field's error if SelectIPAddressActivity
 * reports the port valid; gaining focus does nothing.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class IpFocusListener implements View.OnFocusChangeListener {

	final SelectIPAddressActivity activity;

	IpFocusListener(SelectIPAddressActivity selectIPAddressActivity) {
		activity = selectIPAddressActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (activity.isPortNoValid()) {
				activity.portNoView.setError(null);
			}
		}
	}
}
