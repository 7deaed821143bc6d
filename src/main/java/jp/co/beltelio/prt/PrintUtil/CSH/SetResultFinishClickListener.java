/*
 * Reaches the activity through the hub handler it is built with. The failure result is set before
 * finish, so the result is already in place when the activity closes.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

/**
 * Dismisses, returns RESULT_FAILED to the caller, and finishes.
 */
class SetResultFinishClickListener implements DialogInterface.OnClickListener
{
	final CloudServiceHubHandler2 holder;

	SetResultFinishClickListener(CloudServiceHubHandler2 parent)
	{
		holder = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		holder.activity.setResult(holder.activity.RESULT_FAILED);
		holder.activity.finish();
	}
}
