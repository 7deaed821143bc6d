/*
 * Dialog button handler with an empty body; a click takes no action beyond the dialog's default
 * behavior.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class PicNoOpClickListener implements DialogInterface.OnClickListener {

    final PicActivity activity;

    PicNoOpClickListener(PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
