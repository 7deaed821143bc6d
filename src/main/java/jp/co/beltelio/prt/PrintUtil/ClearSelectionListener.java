/*
 * Dialog button handler that clears the owner's stored error dialog reference, then calls the
 * owner's onMounted again.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class ClearSelectionListener implements DialogInterface.OnClickListener
{
	final ExtStorageObserver owner;

	ClearSelectionListener(ExtStorageObserver owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.errorDialog = null;
		owner.onMounted();
	}

}
