/*
 * Handles a click on the first Bonjour help control. It sends a support event when the fragment
 * has a tracker, then shows a BonjourHelpDialogFragment whose arguments carry the current state of
 * the fragment's Wi-Fi P2P switch.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.View;

class BonjourHelp1ClickListener implements View.OnClickListener {
    final BonjourFragment fragment;
    BonjourHelp1ClickListener(BonjourFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // The tracker may be null, and in that case the dialog still opens without any event.
        if (this.fragment.tracker != null) {
            this.fragment.tracker.sendSupportEvent(UiEvent.BonjourHelp1);
        }
        BonjourHelpDialogFragment dialogFragment = new BonjourHelpDialogFragment();
        Bundle args = new Bundle();
        // The switch state is copied when the click happens, so toggling the switch while the
        // dialog is open does not change this argument.
        args.putBoolean("key_extra_is_wifi_p2p", this.fragment.wifiP2pSwitch.isChecked());
        dialogFragment.setArguments(args);
        dialogFragment.show(this.fragment.getFragmentManager(), "");
    }
}
