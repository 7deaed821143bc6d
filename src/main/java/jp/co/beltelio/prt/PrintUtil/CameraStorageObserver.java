package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

/**
 * Storage observer of the camera screen: once storage is ready and no picture is held yet, the
 * camera is started.
 */
class CameraStorageObserver extends ExtStorageObserver {
	final CameraActivity activity;

	CameraStorageObserver(final CameraActivity activity, final Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onScanFinished() {
		// Posted to the activity's handler, so the reset runs on that handler's thread and not in
		// the observer's call.
		if (activity.pictures.isEmpty()) {
			activity.handler.post(new CameraResetRunnable(this));
		}
	}
}
