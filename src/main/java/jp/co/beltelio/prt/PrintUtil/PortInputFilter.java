/*
 * Limits the port field of SelectIPAddressActivity to empty text or an integer from 0 to 65535.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class PortInputFilter implements InputFilter {
	final SelectIPAddressActivity activity;

	PortInputFilter(SelectIPAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(
			final CharSequence source,
			final int start,
			final int end,
			final Spanned dest,
			final int dstart,
			final int dend) {
		// Builds the text as it would read after the edit: dest before dstart, the inserted source
		// range, then dest after dend.
		String r = dest.subSequence(0, dstart).toString()
				.concat(source.subSequence(start, end).toString())
				.concat(dest.subSequence(dend, dest.length()).toString());

		boolean accept = true;

		if (r.length() != 0) {
			try {
				int port = Integer.parseInt(r);
				if ((port < 0) || (port > 65535)) {
					accept = false;
				}
			} catch (Throwable e) {
				// Non-numeric or int-overflowing text throws here and is rejected.
				accept = false;
			}
		}

		// Returning null accepts the edit. Returning the replaced dest range undoes it: typing 6
		// after 6553 gives 65536, which is undone.
		return (accept ? null : dest.subSequence(dstart, dend));
	}
}
