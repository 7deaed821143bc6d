package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

// preference fragment whose preferences reserve no icon space
public abstract class PreferenceDisablingFragment extends PreferenceFragmentCompat {
    /**
     * Takes the icon space off this preference and, recursively, every child of a group. Nested
     * groups are handled to any depth.
     */
    public void disablePreference(Preference preference) {
    	preference.setIconSpaceReserved(false);
        if( preference instanceof PreferenceGroup ) {
            PreferenceGroup pg = (PreferenceGroup)preference;
            int total = pg.getPreferenceCount();
            for(int i = 0; i < total; i++)
                disablePreference(pg.getPreference(i));
        }
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        // Done after super, over the whole newly set screen.
        super.setPreferenceScreen(preferenceScreen);
        if( preferenceScreen != null )
            disablePreference((Preference)preferenceScreen);
    }
}
