/*
 * A certification settings screen that is rebuilt from scratch on every resume. The stored
 * "certification_onoff" flag picks one of two XML layouts. When the flag is on, each recognised
 * text entry gets a key-specific input filter on its edit box. Summaries, title and the Up arrow
 * are set after each rebuild. A shared-preference listener is registered in onCreate and removed
 * in onDestroy.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.EditText;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

public class CertificationPreferenceActivity extends PreferenceActivity{
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, so a local
	 * instance could be garbage collected.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener changeListener = new CertificationChangeListener(this);

	final void buildPreferences(){
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
		boolean cerOnOff = sh.getBoolean("certification_onoff", PreferenceDefaults.defaultCertificationEnabled);

		// Clearing the screen first stops addPreferencesFromResource from adding a second copy of
		// every entry on each resume.
		setPreferenceScreen(null);

		// 設定情報セットアップ
		addPreferencesFromResource((cerOnOff)?R.xml.certification_preference_activity:R.xml.certification_preference_activity_1);

		if (cerOnOff){
			// フィルターを設定
			for (int i = 0 ; i< getPreferenceScreen().getPreferenceCount() ; i++){
				Preference pref = getPreferenceScreen().getPreference(i);
				InputFilter filter = null;
				// Keys that match none of these branches are left without a filter.
				if (pref.getKey().equals("certification_userid")){
					filter = new QueueNameValidator();
				} else if (pref.getKey().equals("certification_password")){
					filter = new DescriptionValidator();
				} else if (pref.getKey().equals("certification_domain")){
					filter = new PrinterNameInputFilter();
				} else if (pref.getKey().equals("certification_accoutid")){
					filter = new PrinterNameValidator();
				} else if (pref.getKey().equals("certification_acip")){
					filter = new PrinterNameValidator2();
				} else if (pref.getKey().equals("certification_acep")){
					filter = new PrinterNameValidator3();
				}
				if (filter != null){
					// The cast assumes every matched key belongs to an EditTextPreference.
					EditText editText = ((EditTextPreference)pref).getEditText();
					// setFilters replaces any filters already on the box, including a length limit
					// set in XML.
					editText.setFilters(new InputFilter[] { filter });
				}
			}
		}
		// Runs in both branches, so summaries are filled for either layout.
		Util.updateSummaries(getPreferenceScreen());
		getActionBar().setTitle(getString(R.string.certification_title));
		this.setTitle(getString(R.string.certification_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(changeListener);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(changeListener);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		// Up finishes this screen and returns to whatever activity lies beneath it.
		case android.R.id.home:
			finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here picks up an on/off flag changed since the screen was last shown,
		// swapping the layout.
		buildPreferences();
	}

}
