/*
 * Dialog button handler that dismisses the dialog and then finishes the activity reached through
 * the ConveniencePrintHandler.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnClickListener {
    final ConveniencePrintHandler owner;

    DismissFinishListener(ConveniencePrintHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
        owner.activity.finish();
    }
}
