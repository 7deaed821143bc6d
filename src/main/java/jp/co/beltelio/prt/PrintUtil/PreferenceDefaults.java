/*
 * Holds the default print settings and reads the stored ones used by the print, scan and
 * certification models. Each setting has a static default value and a key string taken from that
 * default's toString. Three static getters each lazily create one model instance. The base getters
 * either return a static default or read the default SharedPreferences, and two stored
 * certification values pass through XspEncrypt.decode. The UI helpers fill ListPreference entry
 * values from getEntriesFor, map an enum value to its localized label, and attach a copy-count
 * change handler to the copies fields.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.ImageSize;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperTray;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchPosition;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchType;
import jp.co.beltelio.prt.PrintUtil.Printing.ScalingMode;
import jp.co.beltelio.prt.PrintUtil.Printing.StapleType;
import jp.co.beltelio.print.XspEncrypt;

public class PreferenceDefaults {

    /**
     * Tag for the log line written by validateCopyCount.
     */
    private static String logTag = "PrintUtil.MyPreferenceModel";

    //
    // Default settings
    //

    protected static PaperSize defaultPaperSize = PaperSize._A4;
    /**
     * Each key is final and computed once when the class loads, so reassigning the non-final
     * default above it later does not change the key.
     */
    protected static final String paperSizeKey = defaultPaperSize.toString();
    protected static ImageSize defaultAutoSetting = ImageSize._Auto;
    protected static final String autoSettingKey = defaultAutoSetting.toString();
    protected static PageOrientation defaultOrientation = PageOrientation.Portrait;
    protected static final String orientationKey = defaultOrientation.toString();
    protected static ColorMode defaultColorMode = ColorMode.Color;
    protected static final String colorModeKey = defaultColorMode.toString();
    protected static DuplexMode defaultDuplexMode = DuplexMode.Simplex;
    protected static final String duplexModeKey = defaultDuplexMode.toString();
    protected static NupMode defaultPagesPerSheet = NupMode._1UP;
    protected static final String pagesPerSheetKey = defaultPagesPerSheet.toString();
    protected static StapleType defaultStaple = StapleType._none;
    protected static final String stapleKey = defaultStaple.toString();
    protected static ScalingMode defaultScaleMode = ScalingMode.Fit_to_Paper_Size;
    protected static final String scaleModeKey = defaultScaleMode.toString();
    protected static PaperTray defaultAutoOption = PaperTray.Auto;
    protected static final String autoOptionKey = defaultAutoOption.toString();
    protected static PaperType defaultMediaType = PaperType.Plain;
    protected static final String mediaTypeKey = defaultMediaType.toString();
    protected static final Boolean defaultCertificationEnabled = false;
    protected static PageRangeMode defaultPageRange = PageRangeMode._All;
    protected static final String pageRangeKey = defaultPageRange.toString();
    protected static PaperSize defaultSecondaryPaperSize = PaperSize._SameAsPaperSize;
    protected static final String secondaryPaperSizeKey = defaultSecondaryPaperSize.toString();
    protected static PaperSize defaultFallbackPaperSize = PaperSize._A4;
    protected static final String fallbackPaperSizeKey = defaultFallbackPaperSize.toString();
    protected static ImageSize defaultScaleAuto = ImageSize._Auto;
    protected static final String scaleAutoKey = defaultScaleAuto.toString();
    protected static String defaultPrintFlag = "true";
    /**
     * defaultPrintFlag is already a String, so toString returns the same text.
     */
    protected static final String printFlagKey = defaultPrintFlag.toString();
    protected static ColorMode defaultDisplayColor = ColorMode.Color;
    protected static final String displayColorKey = defaultDisplayColor.toString();
    protected static DuplexMode defaultDisplaySides = DuplexMode.Simplex;
    protected static final String displaySidesKey = defaultDisplaySides.toString();
    protected static NupMode defaultDisplayPagesPerSheet = NupMode._1UP;
    protected static final String displayPagesPerSheetKey = defaultDisplayPagesPerSheet.toString();
    protected static PaperTray defaultDisplayAuto = PaperTray.Auto;
    protected static final String displayAutoKey = defaultDisplayAuto.toString();
    protected static PaperType defaultDisplayMedia = PaperType.Plain;
    protected static final String displayMediaKey = defaultDisplayMedia.toString();
    protected static PunchType defaultBinding = PunchType._none;
    protected static final String bindingKey = defaultBinding.toString();
    protected static PunchPosition defaultAlignment = PunchPosition._Left;
    protected static final String alignmentKey = defaultAlignment.toString();
    /**
     * Used when "ui_view_mode_is_list" has never been stored.
     */
    protected static final Boolean defaultListViewMode = true;

    //
    // Register models
    //

    private static PrintSettingsFragment printModel;

    /**
     * Creates the model on the first call and returns that same instance afterwards; the static
     * field is shared by every caller for the life of the process.
     */
    public static PreferenceDefaults getPrintModel() {
        if (printModel == null) {
            printModel = new PrintSettingsFragment();
        }
        return printModel;
    }

    /**
     * Checks a new copies value before it is stored. An empty text, or a number outside 1 to
     * maxCopies, shows the invalid-input alert with the copies label inserted and returns false.
     * With maxCopies 99, "0" and "100" are rejected and "5" passes.
     */
    boolean validateCopyCount(Preference preference, Object newValue, int maxCopies,
                                      Context context) {
        // newValue must be a String or the cast throws; it must also be all digits, because
        // Integer.parseInt throws on anything else.
        String copyCount = (String) newValue;
        Log.i(logTag, copyCount);
        if (copyCount.length() == 0) {
            String error = context.getString(R.string.err_did_invalid);
            String field = context.getString(R.string.page_copies);
            PrintingHelper.showSimpleAlertDialog(context, context.getString(R.string.err_title),
                    String.format(error, field), "err_did_invalid", true, null, null);
            return false;
        } else {
            int copies = Integer.parseInt(copyCount);
            if (copies >= 1 && copies <= maxCopies) {
                return true;
            } else {
                String error = context.getString(R.string.err_did_invalid);
                String field = context.getString(R.string.page_copies);
                PrintingHelper.showSimpleAlertDialog(context, context.getString(R.string.err_title),
                        String.format(error, field), "err_did_invalid", true, null, null);
                return false;
            }
        }
    }

    private static PrintSettingsFragment2 scanModel;
    /**
     * Same lazy single-instance pattern as getPrintModel, kept in its own static field.
     */
    public static  PreferenceDefaults getScanModel() {
        if (scanModel == null) {
            scanModel = new PrintSettingsFragment2();
        }
        return scanModel;
    }

    private static PrintPreferenceHelper certModel;
    /**
     * Same lazy single-instance pattern, for the PrintPreferenceHelper model.
     */
    public static  PreferenceDefaults getCertModel() {
        if (certModel == null) {
            certModel = new PrintPreferenceHelper();
        }
        return certModel;
    }

    //
    // Default values
    //

    public boolean getPrintFlag(Context context) {
        // Parses the default "true", so this base version returns true without reading stored
        // settings.
        return Boolean.valueOf(defaultPrintFlag);
    }

    public ColorMode getColorMode(Context context) {
        throw null;
    }

    public DuplexMode getDuplexMode(Context context) {
        throw null;
    }

    public NupMode getPagesPerSheet(Context context) {
        throw null;
    }

    public PaperSize getPaperSize(Context context){
        return defaultPaperSize;
    }


    public int getCopyCount(Context context) {
        throw null;
    }

    public PaperSize getSecondaryPaperSize(Context context) {
        throw null;
    }

    public ScalingMode getScaleMode(Context context) {
        return defaultScaleMode;
    }

    public PaperTray getAutoOption(Context context) {
        throw null;
    }

    public PaperType getMediaType(Context context) {
        return defaultMediaType;
    }

    public boolean isCertificationOn(Context context) {
        // Returns false when the certification switch was never stored.
        boolean isCert = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("certification_onoff",defaultCertificationEnabled);
        return isCert;
    }

    public String getUserId(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("certification_userid", "");
        return userId;
    }

    public String getAccountId(Context context) {
        String accountId = PreferenceManager.getDefaultSharedPreferences(context).getString("certification_accoutid", "");
        return accountId;
    }

    public String getPassword(Context context) {
        // The password is stored encoded, so the result of decode is returned rather than the
        // stored form.
        String password = PreferenceManager.getDefaultSharedPreferences(context).getString("certification_password", "");
        String decPassword = new XspEncrypt().decode(password); // Decode the password then send

        return decPassword;
    }

    public String getAcep(Context context) {

        // acep is decoded like the password, while the acip and domain values are returned exactly
        // as stored.
        String acep = PreferenceManager.getDefaultSharedPreferences(context).getString("certification_acep", "");
        String decAcep = new XspEncrypt().decode(acep); // Decode the acep then send

        return decAcep;
    }

    public String getAcip(Context context) {
        String acip = PreferenceManager.getDefaultSharedPreferences(context).getString("certification_acip", "");
        return acip;
    }
    public String getDomain(Context context) {
        String domain = PreferenceManager.getDefaultSharedPreferences(context).getString("certification_domain", "");
        return domain;
    }

    public ImageSize getAutoSetting(Context context) {
        return defaultAutoSetting;
    }

    public PageOrientation getOrientation(Context context) {
        return defaultOrientation;
    }

    public PageRangeMode getPageRange(Context context) {
        return defaultPageRange;
    }

    public int getDefaultCopies(Context context) {
        // Parses the literal "1", so both the default copies and the default pages are 1.
        return Integer.valueOf("1");
    }

    public int getDefaultPages(Context context) {
        return Integer.valueOf("1");
    }

    public PunchPosition getAlignment(Context context) {
        return defaultAlignment;
    }

    public PunchType getBinding(Context context) {
        return defaultBinding;
    }

    public StapleType getStaple(Context context) {
        return defaultStaple;
    }

    public boolean isListView(Context context) {
        Boolean viewMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "ui_view_mode_is_list", defaultListViewMode);
        return viewMode;
    }

    //
    // UI
    //

    public void updateListEntries(PreferenceScreen pref) {
        // Sets the entry values for each direct ListPreference, keyed by its preference key.
        for (int i = 0; i < pref.getPreferenceCount(); i++) {
            // Only the screen's direct children are visited, so ListPreferences inside nested
            // groups keep their entry values.
            Preference prf = pref.getPreference(i);
            if (prf instanceof ListPreference) {
                ((ListPreference) prf).setEntryValues(getEntriesFor(prf.getKey()));
            }
        }
    }

    protected String[] getEntriesFor(String key) {
        throw null;
    }

    /**
     * Returns each constant's toString in the order of the given array; an empty array gives an
     * empty result.
     */
    protected String[] getEnumNames(Enum<?>[] list) {
        String[] result = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            result[i] = list[i].toString();
        }
        return result;
    }

    /**
     * Finds the position of value's string form in the entries for enumName and returns the
     * resource string at that same position. The entries and the string array must therefore list
     * the same choices in the same order: entries {"A","B","C"} and value B give localized[1].
     * Returns null when no entry matches, and a resource array shorter than the entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public String findLocalizedName(String enumName, Enum<?> value, int arrayID, Context appContext) {
        String target = value.toString();
        String[] variants = getEntriesFor(enumName);
        String[] localized = appContext.getResources().getStringArray(arrayID);
        int i = 0;
        for (String current : variants) {
            if (current.equals(target)) {
                return localized[i];
            }
            i = i + 1;
        }
        return null;
    }

    /**
     * Attaches the copy count validator to the copies preferences.
     * @param fragment
     * @param maxCopies
     * @param context
     */
    public void attachCopyListeners(PreferenceFragmentCompat fragment, int maxCopies, Context context) {

        PreferenceChangeHandler coplistener;
        // One handler, built from this model, maxCopies and context, serves all three copies
        // fields.
        coplistener = new PreferenceChangeHandler(this, maxCopies, context);
        // Get the Prefs
        PreferenceGroup gp = fragment.getPreferenceScreen();

        // Attach the change listener
        Preference setting = gp.findPreference("print_page_copies");
        // A key missing from this fragment's screen gives null and is skipped, so the same call
        // works on screens that have only some of the three fields.
        Preference setting1 = gp.findPreference("doc_print_page_copies");
        Preference setting2 = gp.findPreference("doc_print_karin_page_copies");
        if (setting != null) {
            setting.setOnPreferenceChangeListener(coplistener);
        }
        if (setting1 != null) {
            setting1.setOnPreferenceChangeListener(coplistener);

        }
        if (setting2 != null) {
            setting2.setOnPreferenceChangeListener(coplistener);
        }
    }

    public void bindTemplate(PreferenceFragmentCompat fragment, PrintJob2 job) {
        throw null;
    }
}
