/*
 * Connection callback for PrintActivity. The connecting and disconnected events each show one
 * alert built from a message resource and its key name. A successful connection replays the intent
 * that the activity held back.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.ConnectionCallback;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintConnectCallback
implements ConnectionCallback {

    final PrintActivity activity;

    PrintConnectCallback(final PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnecting() {
        PrintingHelper.showSimpleAlertDialog(activity,
                null,
                activity.getString(R.string.cmn_msg_cannot_connect_wifioff),
                "cmn_msg_cannot_connect_wifioff",
                false,
                null,
                null);
    }

    @Override
    public void onDisconnected() {
        PrintingHelper.showSimpleAlertDialog(activity,
                null,
                activity.getString(R.string.cmn_nfc_msg_failed),
                "cmn_nfc_msg_failed",
                false,
                null,
                null);
    }

    @Override
    public void onConnected() {
        PrintingHelper.setAutoOrientation(activity, true);

        activity.printController.reset();

        // reset is called before the pending intent is passed on with the PRINT kind.
        activity.printController.handleIntent(activity.pendingIntent, true, ConnectionKind.PRINT);
        // The field is cleared after the intent is handed on, so a later connection does not
        // replay the same intent.
        activity.pendingIntent = null;
    }
}
