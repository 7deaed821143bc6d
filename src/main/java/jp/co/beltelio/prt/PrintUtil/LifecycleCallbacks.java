/*
 * Tracks every activity's lifecycle for app-wide state. Creation and resume set
 * PrintUtilApp.inForeground, and pause clears it. Resume also refreshes the remote config through
 * UpdateManager. On creation, if PrintPermissionChecker reports the app unverified, an error
 * dialog is shown and its DialogFinishListener handles the close. Creation and destruction are
 * logged only when LogUtil.isSendLogJob allows it for that activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

/**
 * ライフサイクルイベントに対応するためのクラスです。
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private final static String TAG = "Oe";

	private void showInvalidApplicationDialog(Activity activity) {
		DialogFinishListener dialogFinishListener = new DialogFinishListener(this, activity);
		PrintingHelper.createCancelableDialog(
				activity,
				activity.getString(R.string.err_title),
				activity.getString(R.string.error_invalid_application),
				"R.string.error_invalid_application",
				activity.getString(R.string.ok),
				null,
				false,
				dialogFinishListener,
				null
		);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		PrintUtilApp.inForeground = true;

		PrintPermissionChecker listener = PrintPermissionChecker.getInstance();
		// The check runs on each activity creation, so every new activity gets its own dialog
		// while verification is missing.
		if (!listener.isVerified())
			showInvalidApplicationDialog(activity);

		if (LogUtil.isSendLogJob(activity)) {
			Log.i(TAG, "[onCreate]" + activity.getLocalClassName());
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (LogUtil.isSendLogJob(activity)) {
			Log.i(TAG, "[onDestroyed]" + activity.getLocalClassName());
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The flag is true from an activity's creation or resume until the next pause.
		PrintUtilApp.inForeground = false;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		UpdateManager.refreshConfig(activity);
		PrintUtilApp.inForeground = true;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
