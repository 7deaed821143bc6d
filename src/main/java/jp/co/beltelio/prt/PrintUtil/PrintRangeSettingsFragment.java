/*
 * Preference screen for the print page range. On every resume it rebuilds itself from one of two
 * XML layouts, chosen by the model's page range mode. It then wires the start and end fields to
 * click and change listeners. A shared preferences listener stays registered from creation to
 * destruction, and isValidRange rejects bad page numbers with an error dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrintRangeSettingsFragment extends PreferenceDisablingFragment {

    /**
     * Registered in onCreate and removed in onDestroy, so it keeps reacting to preference changes
     * while the fragment is paused.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new PrefsChangeListener(this);

    /**
     * Shows the invalid-range alert, with a PrintRangeDefaultListener bound to this fragment as
     * its button handler.
     */
    private void showInvalidRangeError(EditTextPreference pref) {
        PrintingHelper.showSimpleAlertDialog(
                this.getActivity(), null, getString(R.string.err_invalid_range),
                "err_invalid_range", false, new PrintRangeDefaultListener(this), null);
    }

    /**
     * Accepts only whole numbers from 1 to 9999. An empty value fails without parsing. Non-numeric
     * text also fails and returns false.
     */
    boolean isValidRange(EditTextPreference pref, String value) {
        int pageNo = 0;

        // page numbers must lie within 1..9999
        boolean result;
        try {
            // Worked cases: "12" passes; "0" fails the > 0 test; "10000" fails the upper bound;
            // "+5" passes, because Integer.valueOf accepts a leading sign.
            result = (value.length() > 0
                    && (pageNo = Integer.valueOf(value)) > 0
                    && pageNo <= 9999);
        } catch (NumberFormatException e) {
            result = false;
        }

        if (!result) {
            showInvalidRangeError(pref);
        }

        return result;
    }

    final void bindRangePreferences() {
        PreferenceDefaults prefs = PreferenceDefaults.getPrintModel();

        // Clearing first stops addPreferencesFromResource from merging a second copy of the
        // preferences into the screen on each resume.
        setPreferenceScreen(null);

        PageRangeMode rangeMode = prefs.getPageRange(this.getActivity());
        // Only _SpecifyPages uses print_range_preference; every other mode gets
        // print_range_preference_1.
        int xmlId = (rangeMode == PageRangeMode._SpecifyPages) ? R.xml.print_range_preference
                : R.xml.print_range_preference_1;
        addPreferencesFromResource(xmlId);
        // The type list gets its entry values from the defaults. Only the start and end fields get the
        // click and change listeners.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = getPreferenceScreen().getPreference(i);
            if (p.getKey().equals("doc_print_range_type")) {
                ((ListPreference) p).setEntryValues(prefs.getEntriesFor(p.getKey()));
            } else if (p.getKey().equals("doc_print_range_start")
                    || p.getKey().equals("doc_print_range_end")) {
                p.setOnPreferenceClickListener(new PrintRangeClickListener(this));
                p.setOnPreferenceChangeListener(new PreferenceChangeListener2(this));
            }
        }

        // Runs after entry values and listeners are set, so the summaries match the freshly bound
        // screen.
        PrintingHelper.syncScreenSummaries(getPreferenceScreen());
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().getSharedPreferences()
           .registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences()
           .unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume picks up a page range mode changed elsewhere while this screen
        // was hidden.
        bindRangePreferences();
    }
}
