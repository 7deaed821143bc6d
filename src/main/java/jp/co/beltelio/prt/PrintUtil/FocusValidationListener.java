package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

/**
 * When the port field loses focus, this checks whether the IpAddressFragment has a port number. It
 * clears the field's error if so, and shows a port error if not.
 */
class FocusValidationListener implements View.OnFocusChangeListener {
    final IpAddressFragment controller;
    FocusValidationListener(IpAddressFragment controller) { this.controller = controller; }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Checks run only when focus leaves the field, and gaining focus does nothing.
        if (!focused) {
            if (this.controller.hasPortNumber()) {
                // Passing null to setError removes an error shown by an earlier failed check.
                this.controller.portField.setError(null);
            } else {
                this.controller.showPortError();
            }
        }
    }
}
