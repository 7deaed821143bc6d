/*
 * Input filter for a port field that allows an edit only if the resulting text is empty or an
 * integer from 0 to 65535.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

class PortRangeFilter implements InputFilter {
	final StatusMonitorActivity activity;

	PortRangeFilter(StatusMonitorActivity al) {
		activity = al;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// 結果文字列を求める
		String result = dest.subSequence(0, dstart)
				.toString()
				.concat(source.subSequence(start, end).toString())
				.concat(dest.subSequence(dend, dest.length()).toString());

		boolean isAcceptable = true;

		// 空文字列でなければ範囲を確認する
		if (result.length() != 0) {

			try {
				int value = Integer.parseInt(result);
				if ((value < 0) || (value > 65535)) {
					isAcceptable = false;
				}
			}
			catch (Throwable e) {
				isAcceptable = false;
			}
		}

		// null accepts the edit, while returning the replaced dest span keeps the old text; in the
		// "65536" example that span is empty, so nothing is inserted.
		return isAcceptable? null : dest.subSequence(dstart,dend);
	}
}
