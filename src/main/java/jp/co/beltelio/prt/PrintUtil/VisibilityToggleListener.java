/*
 * Shows the given panel while the box is checked and removes it from layout with GONE otherwise.
 * Only checking also sends UiEvent.IPAdvance to the owner's listener.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {        
    final LinearLayout layout;
    final IpAddressFragment owner;

    VisibilityToggleListener(IpAddressFragment fragment, LinearLayout panel) {
        this.owner = fragment;
        this.layout = panel;
    }

    @Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        if(isChecked)
            owner.listener.sendSupportEvent(UiEvent.IPAdvance);
        layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
