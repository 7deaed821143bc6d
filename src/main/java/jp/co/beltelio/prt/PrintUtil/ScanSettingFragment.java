/*
 * Scan settings screen built from a preference XML resource loaded in onCreate rather than
 * onCreatePreferences. Each list preference's summary shows the display entry of its current
 * value. ScanSourceType is refreshed once at creation, and four other keys on every resume. The
 * change listener is registered in onResume and removed in onPause, so changes are handled only
 * while the screen is in the foreground.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class ScanSettingFragment extends PreferenceDisablingFragment {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// The fragment instance is kept across configuration changes, so onCreate and the
		// preference load do not rerun on rotation.
		setRetainInstance( true );

		addPreferencesFromResource( R.xml.op_scan_activity);
        refreshListPreference("ScanSourceType");
	}
	
	@Override
	public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the padding of the list view that the preference fragment creates, when there is
        // one.
        View sup = super.onCreateView(inflater, container, savedInstanceState);
        if( sup != null )
        {
            sup.setPadding(0, 0, 0, 0);
        }
        return sup;
    }


	private ListPreference findListPreference(CharSequence key) {
        // Casts without checking, so a key that names a non-list preference throws
        // ClassCastException.
        return (ListPreference)getPreferenceScreen().findPreference(key);
    }
	
    private String getListPreferenceValue(CharSequence key) {
        ListPreference lp = findListPreference(key);
        return lp.getValue();
    }

    /**
     * Shows the entry of the current value as the summary.
     */
    private void refreshListPreference( CharSequence key ) {
        ListPreference lp = findListPreference(key);
        // trigger update
        lp.setSummary(lp.getEntry());
    }

    // This gets responded to when a Shared Preference changes.
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);
    
    @Override
    public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();              
        // Refresh items that can be changed by the system.
        refreshListPreference("ScanSizeType");
        refreshListPreference("ScanResolution");
        refreshListPreference("ScanColorSpaceType");
        refreshListPreference("ScanFormatType");

      // Registered after the refresh, so the summary updates made above do not reach the listener.
      getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

    }
    
}
