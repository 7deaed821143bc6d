/*
 * Accepts an insertion only when every character is an ASCII letter, digit or one of the pattern's
 * listed punctuation marks. Otherwise the insertion becomes empty, while deletions still pass.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class HostNameFilter implements InputFilter {
    final IpAddressFragment owner;
    
    HostNameFilter(IpAddressFragment fragment) {
        this.owner = fragment;
    }
    
    @Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        return source.toString().matches("^[a-zA-Z0-9-_]+$") ? source : "";
    }
}
