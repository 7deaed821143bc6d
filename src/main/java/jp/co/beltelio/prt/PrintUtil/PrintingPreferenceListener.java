package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.I;
import androidx.preference.Preference;
import androidx.preference.w;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;

@SuppressWarnings("deprecation")
class PrintingPreferenceListener implements w
{
    final PrintSettingsFragment2 owner;
    final I fragment;
    final PrintJob2 settings;

    PrintingPreferenceListener(final PrintSettingsFragment2 owner, I fragment, PrintJob2 settings)
    {
        this.owner = owner;
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public boolean a(Preference preference, Object newValue)
    {
        // 前の検証が通った場合のみ次の検証を行う
        boolean isValid = PrintSettingsFragment2.access$2800(owner, preference, newValue, fragment.getActivity(), settings);
        // Short-circuit order matters: the tray check runs only after the first check accepts, so
        // a rejected value never reaches later checks.
        isValid = isValid && owner.validateMediaTray(preference, newValue, fragment.getActivity());
        // Returning false makes the preference keep its old value.
        isValid = isValid && PrintSettingsFragment2.access$2900(owner, preference, newValue, fragment.getActivity());
        return isValid;
    }
}
