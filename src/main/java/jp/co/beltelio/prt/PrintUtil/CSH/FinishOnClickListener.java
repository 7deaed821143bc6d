/*
 * Closes the convenience-print activity when any button of the dialog it serves is pressed; the
 * button index is ignored.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
	final ConveniencePrintConvActivity activity;

	FinishOnClickListener(ConveniencePrintConvActivity parent)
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
