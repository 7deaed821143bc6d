/*
 * A settings entry that opens CertificationPreferenceActivity when tapped. Its summary reads ON or
 * OFF from its persisted boolean and is refreshed each time its view is bound.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class CertificationPreference extends Preference {
	/**
	 * Holds the XML default. It is set only when no stored value is restored and is then the
	 * fallback for the summary.
	 */
	boolean enabled;
	private String logTag = "PrintUtil.CertificationPreference";

	public CertificationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setActivityIntent();
	}
	private void setActivityIntent() {
		setIntent(new Intent(this.getContext(), CertificationPreferenceActivity.class));
	}

	public void updateSummary() {
		// With no stored boolean, getPersistedBoolean falls back to enabled.
		if (this.getPersistedBoolean(enabled)) {
			setSummary(getContext().getString(R.string.ON));
		}
		else {
			setSummary(getContext().getString(R.string.OFF));
		}
	}


	@Override
	protected void onBindView(View view) {
		updateSummary();
		super.onBindView(view);
	}
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (!restoreValue) {
			// The cast requires the XML default to be a boolean.
			enabled = (Boolean) defaultValue;
		}
	}
}
