/*
 * Checks a page-range text preference before it is saved. The new text goes to the fragment's
 * isValidRange, and a false result makes the preference library reject the change.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

class PreferenceChangeListener2 implements Preference.OnPreferenceChangeListener {
    PreferenceChangeListener2(PrintRangeSettingsFragment owner) {
        this.owner = owner;
    }

    final PrintRangeSettingsFragment owner;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Assumes an EditTextPreference and a String value; any other type throws
        // ClassCastException.
        EditTextPreference p = (EditTextPreference)preference;
        return owner.isValidRange(p, (String)newValue);
    }
}
