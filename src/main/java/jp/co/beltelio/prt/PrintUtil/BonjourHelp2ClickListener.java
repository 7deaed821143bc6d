/*
 * Handles a click on the second Bonjour help control in the same way as the first one. It sends a
 * support event when a tracker exists, then shows a BonjourHelpDialog2 that receives the Wi-Fi P2P
 * switch state in its arguments.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.View;

class BonjourHelp2ClickListener implements View.OnClickListener {
    final BonjourFragment fragment;
    BonjourHelp2ClickListener(BonjourFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        if (this.fragment.tracker != null) {
            this.fragment.tracker.sendSupportEvent(UiEvent.BonjourHelp2);
        }
        BonjourHelpDialog2 dialog = new BonjourHelpDialog2();
        Bundle args = new Bundle();
        // This uses the same argument key as the first help listener, so both help dialogs receive
        // the switch state under one name.
        args.putBoolean("key_extra_is_wifi_p2p", this.fragment.wifiP2pSwitch.isChecked());
        dialog.setArguments(args);
        dialog.show(this.fragment.getFragmentManager(), "");
    }
}
