/*
 * Listens to every shared-preference change: three keys refresh the states of the whole screen,
 * and any other key refreshes its own preference's summary and cancels all print jobs.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * 各種設定の変更を通知を受け取るリスナーです。
 */
class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** 設定を管理するフラグメント */
	final PrintPreferenceFragment settingsFragment;

	/**
	 * コンストラクタ。
	 * 
	 * @param fragment 設定を管理するフラグメント
	 */
	SettingsChangeListener(PrintPreferenceFragment fragment) {
		settingsFragment = fragment;
	}

	/**
	 * 各種設定が変更されたときに、そのサマリーも書き換えます。
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference preference = settingsFragment.findPreference(key);
		// These three keys go through updatePreferenceStates and neither sync a summary nor cancel
		// print jobs.
		if (key.equals("certification_onoff") || key.equals("doc_print_range_type") || key.equals("doc_print_punch_type")) {
			settingsFragment.updatePreferenceStates();
		} else {
			// preference may be null when the key is not on this screen.
			PrintingHelper.syncSummary(preference);

			((PrintUtilApp) (settingsFragment.getActivity().getApplication())).cancelAllPrintJobs();
		}
	}
}
