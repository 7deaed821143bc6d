package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

/**
 * A callback for external storage change.
 */
class PrintSettingCallback extends ExtStorageObserver {
	final PrintSettingActivity activity;

	/**
	 * Creates a new instance.
	 *
	 * @param activity The parent activity.
	 */
	PrintSettingCallback(PrintSettingActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onMounted()
	{
		// The activity is closed whenever storage is mounted.
		activity.finish();
	}

	@Override
	protected void onScanFinished()
	{
		// The preview fragment may not exist yet, so the reload happens only once it does.
		if (activity.previewFragment != null) {
			activity.previewFragment.applyPreviewDrawers(activity.printDocument);
		}
	}
}
