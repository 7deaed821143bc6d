/*
 * A click handler that passes the clicked view on to the fragment's onClickSaveButton.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class SaveButtonListener implements View.OnClickListener {
    final IpAddressFragment controller;
    SaveButtonListener(IpAddressFragment controller) { this.controller = controller; }

    @Override
    public void onClick(View view) {
        this.controller.onClickSaveButton(view);
    }
}
