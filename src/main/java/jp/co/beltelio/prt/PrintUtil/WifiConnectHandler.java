/*
 * Receives the result posted by WifiEnableFragment's polling thread and handles it on the looper
 * of the thread that created the handler. It dismisses the progress dialog and resets auto
 * orientation to false. It then calls onConnected when arg1 is 1 and onFailed for any other value.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class WifiConnectHandler extends Handler {
    final WifiEnableFragment owner;
    final ProgressDialog dialog;
    final Context context;
    final WifiCallback callback;
    
    WifiConnectHandler(WifiEnableFragment fragment, ProgressDialog pd, Context ctx, WifiCallback cb) {
        this.owner = fragment;
        this.dialog = pd;
        this.context = ctx;
        this.callback = cb;
    }
    
    @Override
	public void handleMessage(Message msg) {
        dialog.dismiss();
        PrintingHelper.setAutoOrientation((Activity) context, false);
        if( msg.arg1 == 1 ) this.callback.onConnected(); else this.callback.onFailed();
    }
}
