/*
 * Shows the print or scan settings screen chosen by the menu mode passed in the fragment
 * arguments. onCreateView reads the mode and picks a PreferenceDefaults model. onResume then loads
 * the matching preference XML once, lets that model fill and bind it from the current print job,
 * and recomputes which dependent settings are enabled. The shared-preference listener is active
 * only between onResume and onPause. Text and password settings open a custom input dialog instead
 * of the stock one, and page range values are limited to 1 through 9999.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PageSelection;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintablePage2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchType;

public class PrintPreferenceFragment extends PreferenceDisablingFragment {
    // key to store menu item mode in bundle
    public static String menuItemModeKey = "BUNDLE_KEY_MENU_ITEM_MODE";

    // default value
    static String BUNDLE_DEFAULT_VALUE = "";

    /**
     * Read from the arguments in onCreateView, with 0 when absent. Modes 1 to 5 select a layout in
     * onResume.
     */
    private int menuMode = 0;

    /**
     * Set in onResume only when the screen is first loaded, and it stays empty for modes outside 1
     * to 5.
     */
    String menuItemValue = "";

    /**
     * Chosen once in onCreateView and used throughout onResume, so onCreateView must run first.
     */
    private PreferenceDefaults controller;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SettingsChangeListener(this);

    /**
     * The message is formatted with the preference's currently stored text, not with the rejected
     * input.
     */
    private void showInvalidValueError(final EditTextPreference preference) {
        final int msgId = R.string.err_did_invalid;
        final String defaultValue = preference.getText().toString();

        PrintingHelper.showSimpleAlertDialog(getActivity(), null, String.format(getString(msgId), defaultValue), "err_invalid_range", false, null, null);
    }

    /**
     * Accepts whole numbers from 1 to 9999. For example, "0" and "10000" fail while "9999" passes.
     * The length check short-circuits, so empty text never reaches Integer.valueOf.
     */
    private boolean isValidRange(final EditTextPreference preference, final String newval) {
        boolean valid = newval.length() > 0
                && Integer.valueOf(newval) > 0
                && Integer.valueOf(newval) <= 9999;
        if (!valid) {
            showInvalidValueError(preference);
        }
        return valid;
    }

    /**
     * Static bridge that lets code outside this class reach the private range check.
     */
    static boolean isValidRange(PrintPreferenceFragment fragment, EditTextPreference preference, String newval) {
        return fragment.isValidRange(preference, newval);
    }
    
    /**
     * Only the screen's top-level preferences are visited. Certification fields follow the
     * "certification_onoff" switch, range start and end follow whether the page range mode is
     * _SpecifyPages, and punch position follows whether binding is other than _none.
     */
    final void updatePreferenceStates() {

        boolean enableCertification = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getBoolean("certification_onoff", PreferenceDefaults.defaultCertificationEnabled);

        PageRangeMode pageRangeMode = controller.getPageRange(getActivity());
        final boolean pageRangeEnable = pageRangeMode == PageRangeMode._SpecifyPages;

        // 仕上＞パンチ
        final boolean binding = controller.getBinding(getActivity()) != PunchType._none;

        if (getPreferenceScreen() != null) {
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference pref = getPreferenceScreen().getPreference(i);
                final String key = pref.getKey();
                
                if(key.equals("certification_userid")
                        || key.equals("certification_password")
                        || key.equals("certification_domain")
                        || key.equals("certification_accoutid")
                        || key.equals("certification_acip")
                        || key.equals("certification_acep")){
                    pref.setEnabled(enableCertification);
                }
                if (key.equals("doc_print_range_start")
                        || key.equals("doc_print_range_end")) {
                    pref.setEnabled(pageRangeEnable);
                    // The range validator is attached only while the range fields are editable.
                    if(pageRangeEnable){
                        pref.setOnPreferenceChangeListener(new TextPreferenceListener(this));
                    }
                }
                if (key.equals("doc_print_punch_position")) {
                    pref.setEnabled(binding);
                }
            }
            PrintingHelper.syncScreenSummaries(getPreferenceScreen());
        }
    }

    /**
     * Left empty because the preference XML is loaded in onResume, where the print job's layout is
     * known.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // If the custom input dialog is already showing, a second one is not stacked on top.
        if (getFragmentManager().findFragmentByTag("CUSTOM_PREFERENCE_FRAGMENT") != null) {
            return;
        }
        if (preference instanceof EditTextPreference || preference instanceof PasswordPreference) {
            PreferenceInputFragment pif = PreferenceInputFragment.newInstance(preference.getKey());
            // When newInstance returns null, no dialog is shown for this preference.
            if (pif != null) {
                pif.setTargetFragment(this, 0);
                pif.show(getFragmentManager(), "CUSTOM_PREFERENCE_FRAGMENT");
            }
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without retention the fragment is rebuilt on rotation, which is why onCreateView clears
        // restored dialogs.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.gray50));

        if(savedInstanceState != null) {
            // rotate事に重なってしまうDialogを閉じる
            FragmentManager manager = getFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            // Each restored PreferenceDialogFragmentCompat is removed in its own committed
            // transaction.
            for(int i=0; i<fragments.size(); i++){
                Fragment fragment = fragments.get(i);
                if(fragment instanceof PreferenceDialogFragmentCompat){
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        }

        // getArguments must be non-null here. A missing key gives mode 0, which selects the scan
        // model and the default print_activity layout.
        this.menuMode = getArguments().getInt(menuItemModeKey, 0);

        if(this.controller == null) {
            // Modes 4 and 5 are the document modes and use the print model. Every other mode uses
            // the scan model. An existing controller is kept.
            if(menuMode != 4 && menuMode != 5) {
                this.controller = PreferenceDefaults.getScanModel();
            } else {
                this.controller = PreferenceDefaults.getPrintModel();
            }
        }

        return view;
    }

    @Override
    public void onPause() {

        // リスナーを停止
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefsListener);

        if (getPreferenceScreen() != null) {
            PrintingHelper.checkDialogPreferences(getPreferenceManager(),
                    getPreferenceScreen());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // リスナーを開始
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefsListener);

        PrintJob2 printJob2 = PrintJobs.getPrintJob(getActivity());

        // The XML is added only when no screen exists yet, so later resumes reuse the loaded
        // screen.
        if (getPreferenceScreen() == null) {
            // This default stays for modes 0 and 1, and for modes 2 and 3 when the layout is
            // neither PageLayout nor PrintablePage2. For example, mode 2 with a PrintablePage2
            // layout switches to preference_activity_web.
            int localPrefResId = R.xml.print_activity;

            // 1: preview, 2: detail, 3: all, 4: doc, 5: doc (KitKat)
            switch (this.menuMode) {
                case 1:
                    this.menuItemValue = "BUNDLE_VALUE_MENU_ITEM_PREVIEW";
                    break;

                case 2: {
                    this.menuItemValue = "BUNDLE_VALUE_MENU_ITEM_DETAIL";
                    PageSelection layout = printJob2.getLayout();
                    if (layout instanceof PageLayout) {
                        localPrefResId = R.xml.preference_activity;
                    } else if (layout instanceof PrintablePage2) {
                        localPrefResId = R.xml.preference_activity_web;
                    }
                    break;
                }

                case 3: {
                    this.menuItemValue = "BUNDLE_VALUE_MENU_ITEM_ALL";
                    PageSelection layout = printJob2.getLayout();
                    if (layout instanceof PageLayout) {
                        localPrefResId = R.xml.preference_activity_all;
                    } else if (layout instanceof PrintablePage2) {
                        localPrefResId = R.xml.preference_activity_web_all;
                    }
                    break;
                }

                case 4:
                    this.menuItemValue = "BUNDLE_VALUE_MENU_ITEM_DOC";
                    localPrefResId = R.xml.preference_activity_doc;
                    break;

                case 5:
                    this.menuItemValue = "BUNDLE_VALUE_MENU_ITEM_DOC_KITKAT";
                    localPrefResId = R.xml.preference_activity_doc_kitkat;
                    break;
            }

            addPreferencesFromResource(localPrefResId);
        }

        // The model fills list entries and binds the print job's values before summaries are
        // synced. Enable states are recomputed last, on the fully set-up screen.
        controller.updateListEntries(this.getPreferenceScreen());
        controller.bindTemplate(this, printJob2);

        if (this.controller != null) {
            this.controller.attachCopyListeners(this, 99, getActivity());
        }
        PrintingHelper.syncScreenSummaries(this.getPreferenceScreen());

        updatePreferenceStates();
    }
}
