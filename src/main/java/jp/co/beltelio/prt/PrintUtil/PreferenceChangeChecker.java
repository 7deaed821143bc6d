/*
 * Approves or rejects a print-settings change by passing it through three checks in
 * PrintSettingsFragment. A false result from onPreferenceChange makes the preference keep its old
 * value.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;

class PreferenceChangeChecker implements Preference.OnPreferenceChangeListener {
    final  PrintSettingsFragment owner;
    final PreferenceFragmentCompat fragment;
    PreferenceChangeChecker(PrintSettingsFragment owner,PreferenceFragmentCompat fragment)
    {
        this.owner = owner;
        this.fragment = fragment;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The checks run in order (hagaki duplex, hagaki tray, page size with N-up), and &&
        // short-circuits. So once one check fails, the later ones are not called.
        boolean result = this.owner.validateHagakiDuplex(preference,newValue,fragment.getActivity());
        result = result && this.owner.validateHagakiTray(preference,newValue,fragment.getActivity());
        return result && this.owner.validatePageSizeNup(preference,newValue,fragment.getActivity());
    }
}
