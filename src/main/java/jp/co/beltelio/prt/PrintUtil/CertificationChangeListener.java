package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;

/**
 * Rebuilds the authentication screen when one of its settings changes, so the on/off switch shows
 * or hides the fields and every summary shows the stored value.
 */
class CertificationChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final CertificationPreferenceActivity activity;

	CertificationChangeListener(CertificationPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		activity.buildPreferences();
	}
}
