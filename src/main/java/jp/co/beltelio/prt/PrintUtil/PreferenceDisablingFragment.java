package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.I;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

// preference fragment whose preferences are all disabled
public class PreferenceDisablingFragment extends I {
    /**
     * Disables this preference and, recursively, every child of a group. Nested groups are handled
     * to any depth.
     */
    public void disablePreference(Preference preference) {
    	preference.d(false);
        if( preference instanceof PreferenceGroup ) {
            PreferenceGroup pg = (PreferenceGroup)preference;
            int total = pg.H();
            for(int i = 0; i < total; i++)
                disablePreference(pg.g(i));
        }
    }

    @Override
    public void c(PreferenceScreen preferenceScreen) {
        // Disabling happens after super, so the whole newly set screen gets disabled.
        super.c(preferenceScreen);
        if( preferenceScreen != null )
            disablePreference((Preference)preferenceScreen);
    }
}
