/*
 * Dialog button listener that closes the hub activity, whichever button was pressed, since the
 * button index is ignored.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class CloudFinishOnClickListener implements DialogInterface.OnClickListener
{
	final CloudServiceHubActivity activity;

	CloudFinishOnClickListener(CloudServiceHubActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
