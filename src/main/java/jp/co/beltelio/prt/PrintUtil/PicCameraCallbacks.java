/*
 * Forwards storage observer events to PicActivity: a finished scan triggers startLoading and an
 * unmount triggers stopLoading.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

class PicCameraCallbacks extends ExtStorageObserver {
	final PicActivity activity;
	
	PicCameraCallbacks(final PicActivity activity, final Context context) {
		super(context);
		this.activity = activity;
	}
	
	@Override
	protected void onScanFinished() {
		this.activity.startLoading();
	}
	
	@Override
	protected void onUnmounted() {
		this.activity.stopLoading();
	}
}
