package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.x;

class PrintRangeClickListener implements x {

    PrintRangeClickListener(PrintRangeSettingsFragment fragment) {
        this.owner = fragment;
    }

    final PrintRangeSettingsFragment owner;

    /**
     * Loads the pending range text into the dialog, then clears it so the value is applied only
     * once.
     */
    @Override
    public boolean a(Preference preference) {
        EditTextPreference p = (EditTextPreference)preference;
        p.d(PrintRangePreferenceActivity.pendingRangeText);
        PrintRangePreferenceActivity.pendingRangeText = "";
        return true;
    }
}
