/*
 * Checks a print-setting change before it is stored by chaining three checks on the owning
 * settings fragment: media size with N-up against the job settings, then tray, then duplex. The &&
 * short-circuit stops at the first failure, so later checks are not run. Returning false makes the
 * preference framework keep the old value.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;

@SuppressWarnings("deprecation")
class PrintingPreferenceListener implements Preference.OnPreferenceChangeListener
{
    final PrintSettingsFragment2 owner;
    final PreferenceFragmentCompat fragment;
    final PrintJob2 settings;

    PrintingPreferenceListener(final PrintSettingsFragment2 owner, PreferenceFragmentCompat fragment, PrintJob2 settings)
    {
        this.owner = owner;
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // 前の検証が通った場合のみ次の検証を行う
        boolean isValid = owner.validateMediaSizeNup(preference, newValue, fragment.getActivity(), settings);
        isValid = isValid && owner.validateMediaTray(preference, newValue, fragment.getActivity());
        isValid = isValid && owner.validateMediaDuplex(preference, newValue, fragment.getActivity());
        return isValid;
    }
}
