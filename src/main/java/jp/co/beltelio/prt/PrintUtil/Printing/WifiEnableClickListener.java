/*
 * Dialog button handler that turns Wi-Fi on and waits for a connection without blocking the click
 * thread. It shows a non-cancelable spinner, calls setAutoOrientation with true, and asks
 * WifiManager to enable Wi-Fi. It then starts a WifiStateWaiter thread to poll the state. The
 * waiter posts its result to a ConnectProgressHandler, which closes the spinner, reverts
 * orientation and calls the callback.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

final class WifiEnableClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final ConnectionCallback callback;

    WifiEnableClickListener(Context context, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.cmn_snmp_msg_connecting));

        // context must be an Activity here and in ConnectProgressHandler, otherwise the cast
        // throws ClassCastException.
        PrintingHelper.setAutoOrientation((Activity) context, true);

        progressDialog.show();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        wifiManager.setWifiEnabled(true);

        // The handler is created on the click's thread, so the waiter's result is handled back on
        // that thread.
        Handler handler = new ConnectProgressHandler(this, progressDialog);

        new Thread(new WifiStateWaiter(this, wifiManager, handler)).start();
    }
}
