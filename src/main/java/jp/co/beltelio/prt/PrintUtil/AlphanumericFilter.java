/*
 * Input filter that keeps a typed or pasted chunk only when the whole chunk matches an
 * alphanumeric pattern, and drops it otherwise.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class AlphanumericFilter implements InputFilter {
	final StatusMonitorActivity activity;

	AlphanumericFilter(StatusMonitorActivity al){
		activity = al;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String regex = "^[a-zA-Z0-9-_]+$";

		// The whole source is tested, not just start..end, so one bad character in a paste rejects
		// all of it; a deletion has an empty source, so returning "" still deletes.
		if (source.toString().matches(regex)) {
			return source;
		} else {
			return "";
		}
	}
}
