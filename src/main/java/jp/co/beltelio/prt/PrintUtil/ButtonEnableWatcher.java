package jp.co.beltelio.prt.PrintUtil;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the specified button only while the host's IP address field is not empty.
 */
class ButtonEnableWatcher implements TextWatcher {

    final IpAddressFragment host;
    final Button button;

    ButtonEnableWatcher(IpAddressFragment host, Button button) {
        this.host = host;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) { /*NOP*/ }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Reads the host's field rather than the callback's text, so the button follows whatever
        // the field holds; an empty field disables it.
        this.button.setEnabled(this.host.ipAddressField.getText().length() != 0);
    }

    @Override
    public void afterTextChanged(Editable editable) { /*NOP*/ }
}
