package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.I;
import androidx.preference.Preference;

class PreferenceChangeChecker implements Preference.OnPreferenceChangeListener {
    final  PrintSettingsFragment owner;
    final I fragment;
    PreferenceChangeChecker(PrintSettingsFragment owner,I fragment)
    {
        this.owner = owner;
        this.fragment = fragment;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = PrintSettingsFragment.validateHagakiDuplex(this.owner,preference,newValue,fragment.getActivity());
        result = result && this.owner.validateHagakiTray(preference,newValue,fragment.getActivity());
        return result && this.owner.validatePageSizeNup(preference,newValue,fragment.getActivity());
    }
}
