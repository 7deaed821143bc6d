/*
 * Handler for confirming logout: clears the stored tokens through the activity's preference
 * helper, then marks the activity as logged out.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	
	LogoutConfirmListener(MainBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.prefHelper.clearTokens();
		activity.loggedIn = false;
	}

	private final MainBaseActivity activity;
}
