/*
 * Handler for the logout dialog's cancel choice. It only writes a debug log entry and leaves the
 * tokens and login state untouched.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

class LogoutCancelListener implements DialogInterface.OnClickListener {
	
	LogoutCancelListener(MainBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("PrintUtil.MainBaseActivity", "CSH Logout cancelled.");
	}

	private final MainBaseActivity activity;
}
