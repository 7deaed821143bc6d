/*
 * When the page-range preference is clicked, sets its edit box to open holding the text in
 * PrintRangePreferenceActivity.emptyString, then resets that field to "" so the text is used only
 * once.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

class PrintRangeClickListener implements Preference.OnPreferenceClickListener {

    PrintRangeClickListener(PrintRangeSettingsFragment fragment) {
        this.owner = fragment;
    }

    final PrintRangeSettingsFragment owner;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        EditTextPreference p = (EditTextPreference)preference;
        // The value is copied to a final local because the lambda runs later, when the edit box
        // binds, after the field has been reset below.
        final String text = PrintRangePreferenceActivity.emptyString;
        p.setOnBindEditTextListener(edit -> edit.setText(text));
        PrintRangePreferenceActivity.emptyString = "";
        return true;
    }
}
