/*
 * Dialog button handler that first dismisses its dialog and then notifies the stored connection
 * callback through onConnecting.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final ConnectionCallback listener;

    CancelClickListener(ConnectionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.onConnecting();
    }
}
