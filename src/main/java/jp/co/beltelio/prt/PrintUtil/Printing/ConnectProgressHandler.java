/*
 * Handler bound to the looper of the thread that creates it; it finishes the Wi-Fi connect wait by
 * dismissing the spinner, calling setAutoOrientation with false on the owner's activity, and
 * reporting the outcome to the owner's callback.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class ConnectProgressHandler extends Handler {
    final WifiEnableClickListener owner;
    final ProgressDialog progressDialog;

    ConnectProgressHandler(WifiEnableClickListener o, ProgressDialog dialog) {
        owner = o;
        progressDialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        progressDialog.dismiss();

        PrintingHelper.setAutoOrientation((Activity)owner.context, false);

        // arg1 is 1 only when the waiter saw a usable Wi-Fi connection; 0, sent on timeout or
        // interruption, reports a disconnect.
        if (msg.arg1 == 1) {
            owner.callback.onConnected();
        } else {
            owner.callback.onDisconnected();
        }
    }
}
