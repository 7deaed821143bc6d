/*
 * Keeps a ScanSettingFragment's summaries current. On each shared-preference change it finds the
 * preference with the changed key in that fragment and passes it to syncSummary; a key absent from
 * the fragment passes null.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PreferenceChangeListener
implements SharedPreferences.OnSharedPreferenceChangeListener {

    final ScanSettingFragment manager;

    PreferenceChangeListener(final ScanSettingFragment mgr) {
        this.manager = mgr;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        // Preferenceを取得して表示更新
        PrintingHelper.syncSummary(manager.findPreference(key));
    }
}
