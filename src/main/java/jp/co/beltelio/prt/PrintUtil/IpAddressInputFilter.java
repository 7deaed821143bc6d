/*
 * Rejects any text insertion that contains characters outside the allowed pattern.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class IpAddressInputFilter implements InputFilter {

	// 英数(半角)と「-」「_」の入力のみ許可
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// The check covers the whole inserted chunk, so pasting "ab c" drops all of it. A deletion
		// passes an empty source, and returning "" still lets it happen.
		if (source.toString().matches("^[a-zA-Z0-9-_]+$")) {
			return source;
		}
		return "";
	}

	IpAddressInputFilter(SelectIPAddressActivity activity) {
		super();

		this.activity	= activity;
	}
	
	final SelectIPAddressActivity activity;
}
