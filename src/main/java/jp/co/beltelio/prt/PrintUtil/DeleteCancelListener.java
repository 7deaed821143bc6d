/*
 * A dialog button handler that only writes a debug log saying the delete was cancelled. The dialog
 * closes on its own.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.util.Log;

class DeleteCancelListener implements DialogInterface.OnClickListener {
		final StatusMonitorActivity _activity;
		DeleteCancelListener(StatusMonitorActivity activity)
		{
			_activity = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
            Log.d("PrintUtil.StatusMonitorActivity", "Delete cancelled.");
		}
	}
