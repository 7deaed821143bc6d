/*
 * Change listener that accepts a new preference value only when both the duplex check and the tray
 * check on the helper pass. Returning false makes the preference library keep the old value.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;

class PreferenceChangeValidator implements Preference.OnPreferenceChangeListener {

  final PrintPreferenceHelper preferenceHelper;
  final PreferenceFragmentCompat fragment;
  
  PreferenceChangeValidator(PrintPreferenceHelper preferenceHelper, PreferenceFragmentCompat fragment) {
    this.preferenceHelper = preferenceHelper;
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Because of &&, a failed duplex check skips the tray check and its alert, so at most one
    // error dialog appears per change.
    return (preferenceHelper.validateMediaDuplex2(preference, newValue, fragment.getActivity()) && 
        preferenceHelper.validateMediaTray2(preference, newValue, fragment.getActivity()));
  }
}
