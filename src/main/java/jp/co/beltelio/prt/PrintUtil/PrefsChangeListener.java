/*
 * Keeps PrintRangeSettingsFragment's preferences in step with the stored values whenever one of
 * them changes.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PrintRangeSettingsFragment fragment;
    PrefsChangeListener(PrintRangeSettingsFragment f) {
        fragment = f;
    }

    /**
     * A change to the range type rebinds the range preferences; a change to any other key only
     * refreshes that preference's summary.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (s.equals("doc_print_range_type")) {
            fragment.bindRangePreferences();
        } else {
            PrintingHelper.syncSummary(fragment.findPreference(s));
        }
    }
}
