/*
 * Base activity for the print and scan progress screens that tracks whether it is paused. Errors
 * appear as an alert dialog in the foreground. While paused, they are sent as a notification plus
 * an analytics message id, and the activity finishes.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class InProcessingActivity extends AppCompatActivity {
	/**
	 * Set in onPause before super and cleared in onResume after super, so it stays true from the
	 * pause until resume completes.
	 */
	protected boolean paused = false;

	protected void showErrorDialog(String title, String message, String messageId) {
		showAlertOrNotify(title, message, messageId, getString(android.R.string.ok),
				(dialog, which) -> {
					finish();
				}, null);
	}

	protected void showAlertOrNotify(String title, String message, String messageId,
			String okLabel, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		if (!paused) {
			PrintingHelper.createAlertDialog(this, title, message, messageId,
					okLabel, getString(android.R.string.cancel), true, okListener, cancelListener);
		}
		else {
			// in the background the error is shown as a notification instead
			String notificationMsg = message;
			PrintingHelper.showNotification(this, getString(R.string.print_stop_NotificationsTitle),
					notificationMsg);
			// The tracker may be null, in which case no message id is sent.
			AnalyticsTracker2 tracker = ((PrintUtilApp) getApplication()).getPrintHelper();
			if (tracker != null) {
				tracker.sendMessageId(messageId);
			}
			finish();
		}
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
}
