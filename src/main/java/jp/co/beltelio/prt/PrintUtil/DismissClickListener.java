/*
 * Dialog button handler whose click only dismisses the dialog it belongs to, whatever button index
 * is passed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final PrintSettingsFragment2 owner;

	DismissClickListener(PrintSettingsFragment2 owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
