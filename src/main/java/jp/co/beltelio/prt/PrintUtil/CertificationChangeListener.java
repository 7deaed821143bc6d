package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;

import jp.co.beltelio.prt.PrintUtil.Printing.Util;

/**
 * The on/off switch rebuilds the authentication screen, which shows or hides the fields; any other
 * change refreshes the summaries so they show the stored values.
 */
class CertificationChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final CertificationPreferenceActivity activity;

	CertificationChangeListener(CertificationPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The constant comes first so a null key takes the else branch instead of throwing.
		if ("certification_onoff".equals(key)) {
			// The on/off value changes which fields exist, so the whole screen is rebuilt rather
			// than only the summaries refreshed.
			activity.buildPreferences();
		} else if (activity.getPreferenceScreen() != null) {
			// The screen is null while buildPreferences inflates it and stores the defaults.
			Util.updateSummaries(activity.getPreferenceScreen());
		}
	}
}
