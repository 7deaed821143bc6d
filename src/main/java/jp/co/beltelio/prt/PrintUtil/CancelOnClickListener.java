/*
 * Dialog button listener that cancels the dialog when clicked. Cancelling, unlike dismissing, also
 * fires the dialog's cancel listener if one is set.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class CancelOnClickListener
        implements DialogInterface.OnClickListener
{
    final PrintMenuActivity activity;

    CancelOnClickListener(PrintMenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
