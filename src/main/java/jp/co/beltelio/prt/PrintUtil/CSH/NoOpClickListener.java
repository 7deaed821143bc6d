/*
 * Dialog button listener with an empty body, for buttons whose only effect is the dialog's own
 * dismissal.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	final CloudServiceHubActivity activity;

	NoOpClickListener(CloudServiceHubActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
