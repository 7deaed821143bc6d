/*
 * Accepts an insertion only when its text is exactly one decimal digit. Anything else, including a
 * pasted run of several digits, becomes an empty string.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class DigitsOnlyFilter implements InputFilter {
    final PreferenceInputFragment owner;
    
    DigitsOnlyFilter(PreferenceInputFragment fragment) {
        this.owner = fragment;
    }
    
    @Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        return source.toString().matches("[0-9]") ? source : "";
    }
}
