/*
 * An InputFilter for the port field. It allows an edit only if the text it would produce is empty
 * or parses to an int from 0 to 65535, and otherwise keeps the field unchanged.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class PortInputFilter2 implements InputFilter {
    final IpAddressFragment controller;
    PortInputFilter2(IpAddressFragment controller) { this.controller = controller; }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean isValid = false;
        // This builds the full text the edit would produce: the kept part of dest before dstart,
        // then the new characters, then the kept part of dest after dend.
        String newValue = dest.subSequence(0, dstart).toString().concat(source.subSequence(start, end).toString()).concat(dest.subSequence(dend, dest.length()).toString());
        // An empty result is allowed so the user can clear the field.
        if (newValue.length() == 0) {
            isValid = true;
        } else {
            try {
                // Non-numeric text such as "a" makes parseInt throw; the exception is caught and
                // isValid stays false. Example: dest "6553" plus a typed "6" gives 65536, which is
                // above 65535 and is rejected.
                int value = Integer.parseInt(newValue);
                if (value >= 0 && value <= 65535) {
                    isValid = true;
                }
            } catch (Throwable th) {
            }
        }
        if (isValid) {
            // Returning null accepts the edit as typed.
            return null;
        }
        // Returning the span being replaced puts the original text back, which cancels the edit.
        return dest.subSequence(dstart, dend);
    }
}
