/*
 * Ends the convenience-print activity whenever its dialog is dismissed, whether by a button, by
 * cancel or in code.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener
{
	final ConveniencePrintConvActivity activity;

	FinishOnDismissListener(ConveniencePrintConvActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
