/*
 * Preference fragment whose screen is rebuilt from a layout resource on every resume and then
 * handed to a PreferenceDefaults callback for list entries, binding and copy listeners.
 * setListeners must run before onResume, because a layoutId of 0 or a null callback leaves the
 * screen empty or unbound. A change to any preference cancels every print job in the app.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class SettingsPreferenceFragment extends PreferenceDisablingFragment {

	// リスナ設定を行う。
	public void setListeners(PrinterSettingsLoader settings, PreferenceDefaults callback, int layoutId) {
		this.settings = settings;
		this.callback = callback;
		this.layoutId = layoutId;
	}

	// フラグメントを設定したことをリスナに通知する。
	public void notifyListener() {
		if (callback != null) {
			callback.bindTemplate(this, settings);
		}
	}
	
	// 画面を更新する。
	public void refreshView() {
		// プリファレンス設定を読み込む
		setPreferenceScreen(null);
		// With layoutId 0 the screen stays null, and the callback step below is skipped.
		if (layoutId != 0) {
				addPreferencesFromResource(layoutId);
		}
		if (callback != null && getPreferenceScreen() != null) {
			callback.updateListEntries(getPreferenceScreen());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps settings, callback and layoutId across configuration
		// changes, so setListeners need not run again.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = super.onCreateView(inflater, container, bundle);
		if (view != null) {
			ListView l = (ListView) view.findViewById(android.R.id.list);
			l.setPadding(0, 0, 0, 0);
		}
		return view;
	}

	@Override
	public void onPause() {
		// The listener is unregistered before super.onPause, so it only hears changes while the
		// fragment is resumed.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
			prefListener);

		if ( getPreferenceScreen() != null ) {
			PrintingHelper.checkDialogPreferences(getPreferenceManager(), getPreferenceScreen());
		}

		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// リスナを設定
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(
			prefListener);

		// 画面を更新する。
		refreshView();

		// リスナを設定
		notifyListener();
		if (callback != null) {
			callback.attachCopyListeners(this, 99, getActivity());
		}
		
		if (getPreferenceScreen() != null) {
			PrintingHelper.syncScreenSummaries(getPreferenceScreen());
		}
	}
	
	protected void onPrefChanged(SharedPreferences sharedPreferences, String key) {
		// Summary刷新
		PrintingHelper.syncSummary(findPreference(key));

		// 設定変更が行われたら、印刷を中止する。
		PrintUtilApp app = (PrintUtilApp) getActivity().getApplication();
		// Every changed key cancels all of the app's print jobs, whichever preference it belongs
		// to.
		app.cancelAllPrintJobs();
	}
	
	/**
	 * Left empty because the screen is built in refreshView on each resume instead.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	
	}

	private PreferenceDefaults callback = null;
	private int layoutId;
	private PrinterSettingsLoader settings = null;
	/**
	 * SharedPreferences holds registered listeners only weakly, so this field keeps the listener
	 * alive.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener
		= new PrefChangeForwarder(this);

}
