/*
 * Storage observer that turns the scan button on when a scan finishes and off when external
 * storage is unmounted.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.widget.Button;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class ScanButtonToggler extends ExtStorageObserver
{
	final ScanSettingActivity scanActivity;

	ScanButtonToggler(ScanSettingActivity activity, Context context)
	{
		super(context);
		this.scanActivity = activity;
	}

	@Override
	protected void onScanFinished()
	{
		Button scanButton = (Button) scanActivity.findViewById(R.id.ButtonScan);

        // The button may not be in the current layout, so a missing view is skipped.
        if (scanButton != null)
        {
        	scanButton.setEnabled(true);
        }
	}

	@Override
	protected void onUnmounted()
	{
		Button scanButton = (Button) scanActivity.findViewById(R.id.ButtonScan);

        if (scanButton != null)
        {
        	scanButton.setEnabled(false);
        }
	}
}
