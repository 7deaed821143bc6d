/*
 * Handler that turns DisconnectTask's result message into UI feedback: arg1 = 2 shows a long error
 * toast, and other values are ignored. It runs on the Looper of the thread that created it.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class ToastHandler extends Handler {
    final WiFiConnector connector;
    final Context context;

    ToastHandler(WiFiConnector connector, Context context) {
        this.connector = connector;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 2) {
            Toast.makeText(context, R.string.err_certificate_unknownHost, Toast.LENGTH_LONG).show();
        }
    }
}
