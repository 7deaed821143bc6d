/*
 * Preference change listener that hands each proposed value to validateCopyCount, along with the
 * printer index and context it was built with.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import androidx.preference.Preference;

class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    final PreferenceDefaults preferenceDefaults;
    final int printerIndex;
    final Context context;

    PreferenceChangeHandler(PreferenceDefaults preferenceDefaults, int i, Context context) {
        this.preferenceDefaults = preferenceDefaults;
        this.printerIndex = i;
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Per the Preference API, returning false rejects the new value so it is not saved.
        return this.preferenceDefaults.validateCopyCount(preference, obj, this.printerIndex, this.context);
    }
}
