/*
 * Preference listener that passes every shared-preference change, with the same preferences object
 * and key, on to the settings fragment's onPrefChanged.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;

class PrefChangeForwarder implements SharedPreferences.OnSharedPreferenceChangeListener {
        final SettingsPreferenceFragment fragment;
        PrefChangeForwarder(SettingsPreferenceFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences,
                String key) {
            fragment.onPrefChanged(sharedPreferences, key);
        }
    }
