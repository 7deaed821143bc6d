package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.DialogInterface;

import jp.co.beltelio.prt.PrintUtil.WifiCallback;

/**
 * "No" on the ask-to-turn-on-Wi-Fi alert.
 */
final class WifiCancelListener implements DialogInterface.OnClickListener {
    final WifiCallback callback;

    WifiCancelListener(WifiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.onDeclined();
    }
}
