/*
 * Reads the image print settings kept as strings in the app's default SharedPreferences and turns
 * them into print enum values, with defaults from PreferenceModel when a stored string is not a
 * constant name. Each setting has a raw-string reader and a typed getter that parses it with
 * valueOf. The String-taking parse overloads let the change listener test a proposed value before
 * it is saved. setupCheckingConsistency puts one listener on the media, size, N-up, tray and
 * duplex preferences; it runs three combination checks in turn, and the first one that fails shows
 * an error dialog and rejects the change.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob;
import jp.co.beltelio.prt.PrintUtil.Printing.WebPageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.eColorSpaceType;
import jp.co.beltelio.prt.PrintUtil.Printing.eDuplexSimplex;
import jp.co.beltelio.prt.PrintUtil.Printing.ePageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintMediaType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintNUPType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintPaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintSizeType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintTrayType;

public class PreferenceModelForImage extends PreferenceModel
{
    private static String TAG = "PrintUtil.MyPreferenceModel";

    /**
     * Name lists for each enum, built once per instance and handed out by getPrefsValues. Media
     * type uses myvalues() instead of values(), so its list is whatever that method returns, not
     * necessarily every constant.
     */
    private final String[] VALUES_MEDIA_TYPE        = enumNameArray(ePrintMediaType.myvalues());
    private final String[] VALUES_COLORSPACE_TYPE   = enumNameArray(eColorSpaceType.values());
    private final String[] VALUES_DUPLEX_SIMPLEX    = enumNameArray(eDuplexSimplex.values());
    private final String[] VALUES_NUP_TYPE          = enumNameArray(ePrintNUPType.values());
    private final String[] VALUES_TRAY_TYPE         = enumNameArray(ePrintTrayType.values());
    private final String[] VALUES_PAPER_TYPE        = enumNameArray(ePrintPaperType.values());
    private final String[] VALUES_SIZE_TYPE         = enumNameArray(ePrintSizeType.values());
    private final String[] VALUES_PAGE_ORIENTATION  = enumNameArray(ePageOrientation.values());

    /**
     * Unlike the enum getters there is no fallback here: a stored string that is not a decimal
     * integer makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getPrefsPrintPageCopies(Context context)
    {
        String val = getPrefsPrintPageCopiesPrefsValue(context);
        return Integer.parseInt(val);
    }

    /**
     * The count is stored as a string; "1" is returned when the key has never been written.
     */
    public String getPrefsPrintPageCopiesPrefsValue(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("print_page_copies", "1");
    }

    public ePrintMediaType getPrefsPrintMediaType(Context context)
    {
        String val = getPrefsPrintMediaTypePrefsValue(context);
        return getPrefsPrintMediaType(val);
    }

    private String getPrefsPrintMediaTypePrefsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_media_type", DEFAULT_PREFS_MEDIA_TYPE_VAL);
        return val;
    }

    /**
     * valueOf needs the exact, case-sensitive constant name. An unknown name throws
     * IllegalArgumentException and a null throws NullPointerException. Catching Throwable maps
     * both to the default, so this never returns null. For example, a stored "A4x" yields
     * DEFAULT_PREFS_MEDIA_TYPE.
     */
    private ePrintMediaType getPrefsPrintMediaType(String val) {
        ePrintMediaType type = null;
        try {
            type = ePrintMediaType.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_PREFS_MEDIA_TYPE;
        }

        return type;
    }

    /**
     * Parsing is inline because no consistency check needs to parse a proposed color-space value.
     */
    public eColorSpaceType getPrefsPrintColorSpaceType(Context context)
    {
        String val = getPrefsPrintColorSpaceTypePrefsValue(context);

        eColorSpaceType type = null;
        try {
            type = eColorSpaceType.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_COLOR_SPACE_TYPE;
        }

        return type;
    }

    private String getPrefsPrintColorSpaceTypePrefsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_colorspace_type", DEFAULT_PREFS_COLOR_SPACE_VAL);
        return val;
    }

    public eDuplexSimplex getPrefsDuplexSimplex(Context context)
    {
        String val = getPrefsDuplexSimplexPrefsValue(context);
        return getPrefsDuplexSimplex(val);
    }

    /**
     * Public so a caller can parse a raw value, such as a proposed one, without reading
     * preferences. Invalid input gives DEFAULT_DUPLEX_SIMPLEX.
     */
    public eDuplexSimplex getPrefsDuplexSimplex(String val)
    {
        eDuplexSimplex type = null;
        try {
            type = eDuplexSimplex.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_DUPLEX_SIMPLEX;
        }

        return type;
    }

    public String getPrefsDuplexSimplexPrefsValue(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("print_duplex_simplex", DEFAULT_DUPLEX_SIMPLEX_VAL);
    }

    public ePrintNUPType getPrefsPrintNUpType(Context context)
    {
        String val = getPrefsPrintNUpTypePrefsValue(context);
        return getPrefsPrintNUpType(val);
    }

    private String getPrefsPrintNUpTypePrefsValue(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_nup_type", DEFAULT_PREFS_NUP_TYPE_VAL);
        return val;
    }

    private ePrintNUPType getPrefsPrintNUpType(String val)
    {
        ePrintNUPType type = null;
        try {
            type = ePrintNUPType.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_PREFS_NUP_TYPE;
        }

        return type;
    }

    public ePrintTrayType getPrefsPrintTrayType(Context context)
    {
        String val = getPrefsPrintTrayTypePrefsValue(context);
        return getPrefsPrintTrayType(val);
    }

    private ePrintTrayType getPrefsPrintTrayType(String val)
    {
        ePrintTrayType type = null;
        try {
            type = ePrintTrayType.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_PREFS_TRAY_TYPE;
        }

        return type;
    }

    /**
     * Returns the stored string unparsed, which may not be a valid tray constant name.
     */
    public String getPrefsPrintTrayTypePrefsValue(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_tray_type", DEFAULT_PREFS_TRAY_TYPE_VAL);
        return val;
    }

    public ePrintSizeType getPrefsPrintSizeType(Context context)
    {
        String val = getPrefsPrintSizeTypePrefsValue(context);
        return getPrefsPrintSizeType(val);
    }

    private String getPrefsPrintSizeTypePrefsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_size_type", DEFAULT_PREFS_SIZE_TYPE_VAL);
        return val;
    }

    private ePrintSizeType getPrefsPrintSizeType(String val)
    {
        ePrintSizeType type = null;
        try {
            type = ePrintSizeType.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_PREFS_SIZE_TYPE;
        }

        return type;
    }

    /**
     * A bad stored string falls back to DEFAULT_PAGE_ORIENTATION in the same way as the other
     * getters.
     */
    public ePageOrientation getPrintPageOrientation(Context context)
    {
        String val = getPrintPageOrientationPrefsValue(context);

        ePageOrientation type = null;
        try {
            type = ePageOrientation.valueOf(val);
        } catch(Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_PAGE_ORIENTATION;
        }

        return type;
    }

    public String getPrintPageOrientationPrefsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_page_orientation", DEFAULT_PAGE_ORIENTATION_VAL);
        return val;
    }

    public ePrintPaperType getPrefsPrintPaperType(Context context) {
        String val = getPrefsPrintPaperTypePrefsValue(context);

        ePrintPaperType type = null;
        try {
            type = ePrintPaperType.valueOf(val);
        } catch (Throwable e) {
            // 不正値 - とりあえず何か割り付ける
            type = DEFAULT_PREFS_PAPER_TYPE;
        }

        return type;
    }

    private String getPrefsPrintPaperTypePrefsValue(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString("print_paper_type", DEFAULT_PREFS_PAPER_TYPE_VAL);
        return val;
    }

    /**
     * Maps a preference key to the constant names of its enum. Any other key, for example
     * "print_page_copies", returns null. key must be non-null because equals is called on it.
     */
    protected String[] getPrefsValues(String key) {
        String[] values = null;
        if (key.equals("print_media_type")) {
            values = VALUES_MEDIA_TYPE;
        } else if (key.equals("print_size_type")) {
            values = VALUES_SIZE_TYPE;
        } else if (key.equals("print_page_orientation")) {
            values = VALUES_PAGE_ORIENTATION;
        } else if (key.equals("print_colorspace_type")) {
            values = VALUES_COLORSPACE_TYPE;
        } else if (key.equals("print_duplex_simplex")) {
            values = VALUES_DUPLEX_SIMPLEX;
        } else if (key.equals("print_nup_type")) {
            values = VALUES_NUP_TYPE;
        } else if (key.equals("print_tray_type")) {
            values = VALUES_TRAY_TYPE;
        } else if (key.equals("print_paper_type")) {
            values = VALUES_PAPER_TYPE;
        }
        return values;
    }

    /**
     * Android calls onPreferenceChange before storing newValue and discards the change when it
     * returns false. That is why each check reads the other settings from preferences and takes
     * the changed one from newValue. The && short-circuits, so at most one error dialog appears
     * per change. getActivity() is called at change time to supply the dialog's Context.
     */
    public void setupCheckingConsistency(final PreferenceFragment preferenceFragment, final PrintJob printJob) {
        Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return isValidMediaSizePrintSizeAndNUp(preference, newValue, preferenceFragment.getActivity(), printJob)
                        && isValidMediaSizeAndTray(preference, newValue, preferenceFragment.getActivity())
                        && isValidMediaSizeAndDuplexSimplex(preference, newValue, preferenceFragment.getActivity());
            }
        };
        // Color space, paper type, orientation and copies are not listed, so their changes are
        // never checked. A key missing from the screen is skipped rather than failing.
        String preferenceKeys[] = { "print_media_type", "print_size_type", "print_nup_type", "print_tray_type", "print_duplex_simplex" };
        for (String key : preferenceKeys) {
            PreferenceScreen preferenceScreen = preferenceFragment.getPreferenceScreen();
            Preference preference = preferenceScreen.findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceChangeListener(preferenceChangeListener);
            }
        }
    }

    /**
     * Always passes for a web page layout. Otherwise it starts from the stored media, size and
     * N-up values and swaps in the proposed value for whichever one is changing. messageID records
     * which: 1 media, 2 size, 3 N-up. A change to any other key, such as tray or duplex, passes at
     * once. The combination rule itself lives in PrintJob.isValidWithMediaType.
     */
    private boolean isValidMediaSizePrintSizeAndNUp(Preference preference, Object newValue, Context context, PrintJob printJob) {
        if (printJob.getPageLayout() instanceof WebPageLayout) {
            return true;
        }
        // 用紙サイズ・印刷サイズ別倍率設定・Nアップの組み合わせチェック
        ePrintMediaType mediaType       = getPrefsPrintMediaType(context);
        ePrintSizeType printSizeType    = getPrefsPrintSizeType(context);
        ePrintNUPType nupType           = getPrefsPrintNUpType(context);
        int messageID = 0;

        if (preference.getKey().equals("print_media_type")) {
            mediaType = getPrefsPrintMediaType(newValue.toString());
            messageID = 1;
        } else if (preference.getKey().equals("print_size_type")) {
            printSizeType = getPrefsPrintSizeType(newValue.toString());
            messageID = 2;
        } else if (preference.getKey().equals("print_nup_type")) {
            nupType = getPrefsPrintNUpType(newValue.toString());
            messageID = 3;
        } else {
            return true;
        }

        // Display labels come from getEntry with each setting's display array. The three message
        // items are ordered so that the setting being changed comes last. For example, changing
        // media gives N-up, size, then media. The N-up item is the bare label, while the other two
        // get a "name:" prefix.
        if (PrintJob.isValidWithMediaType(mediaType, printSizeType, nupType) == false) {
            String title = context.getString(R.string.err_title);
            String message = null;
            String mediaTypeValue = getEntry("print_media_type", mediaType, R.array.list_media_type, context);
            String printSizeTypeValue = getEntry("print_size_type", printSizeType, R.array.list_size_type, context);
            String nupTypeValue = getEntry("print_nup_type", nupType, R.array.list_nup_type, context);

            String item1 = null;
            String item2 = null;
            String item3 = null;

            switch(messageID) {
                // 用紙サイズを変更
                case 1:
                    item1 = nupTypeValue;
                    item2 = context.getString(R.string.size_type) + ":" + printSizeTypeValue;
                    item3 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    break;
                // 印刷サイズを変更
                case 2:
                    item1 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    item2 = nupTypeValue;
                    item3 = context.getString(R.string.size_type) + ":" + printSizeTypeValue;
                    break;
                // N-UPを変更
                case 3:
                    item1 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    item2 = context.getString(R.string.size_type) + ":" + printSizeTypeValue;
                    item3 = nupTypeValue;
                    break;
            }

            String message_fromat = context.getString(R.string.err_valid_with_media_type);
            message = String.format(message_fromat, item1, item2, item3);

            // The OK button has a null listener, so it only dismisses the dialog. Returning false
            // keeps the old stored value.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Skipped entirely when PrintUtilApp.isKarin() is true. Otherwise it only reacts to media or
     * tray changes, using the stored value for whichever of the two is not changing.
     */
    private boolean isValidMediaSizeAndTray(Preference preference, Object newValue, Context context) {
        if (PrintUtilApp.isKarin()) {
            return true;
        }
        // 用紙サイズと排紙トレイの組み合わせチェック
        ePrintMediaType mediaType = getPrefsPrintMediaType(context);
        ePrintTrayType trayType   = getPrefsPrintTrayType(context);
        int messageID = 0;

        if (preference.getKey().equals("print_media_type")) {
            mediaType = getPrefsPrintMediaType(newValue.toString());
            messageID = 1;
        } else if (preference.getKey().equals("print_tray_type")) {
            trayType = getPrefsPrintTrayType(newValue.toString());
            messageID = 2;
        } else {
            return true;
        }

        // The Auto tray cannot be combined with _4_6inch, _2L or _Hagaki. Example: the stored tray
        // is Auto and the user picks _2L. messageID is 1, the condition holds, a dialog names the
        // tray and the media, and the change is refused.
        if (trayType == ePrintTrayType.Auto &&
                (mediaType == ePrintMediaType._4_6inch
                        || mediaType == ePrintMediaType._2L
                        || mediaType == ePrintMediaType._Hagaki)) {

            String title = context.getString(R.string.err_title);
            String message = null;
            String mediaTypeValue = getEntry("print_media_type", mediaType, R.array.list_media_type, context);
            String trayTypeValue = getEntry("print_tray_type", trayType, R.array.list_tray_type, context);
            String item1 = null;
            String item2 = null;

            switch(messageID) {
                // 用紙サイズを変更
                case 1:
                    // In this branch the tray was not the one being changed, yet the condition
                    // held, so it must be Auto. Passing ePrintTrayType.Auto therefore gives the
                    // same label as trayTypeValue. The pattern builds the same "name:value" shape
                    // as the other items.
                    item1 = String.format("%1$s:%2$s", context.getString(R.string.tray_type),
                            getEntry("print_tray_type", ePrintTrayType.Auto, R.array.list_tray_type, context));
                    item2 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    break;
                // 用紙トレイを変更
                case 2:
                    item1 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    item2 = context.getString(R.string.tray_type) + ":" + trayTypeValue;
                    break;
            }

            // Tray and duplex failures share the two-argument err_valid_noChange format. Its items
            // are ordered with the unchanged setting first and the changed one second.
            String message_fromat = context.getString(R.string.err_valid_noChange);
            message = String.format(message_fromat, item1, item2);

            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Applies on every platform, with no layout or isKarin() bypass. Only media and duplex changes
     * are checked; other keys pass.
     */
    private boolean isValidMediaSizeAndDuplexSimplex(Preference preference, Object newValue, Context context) {

        // 用紙サイズと両面/片面の組み合わせチェック
        ePrintMediaType mediaType      = getPrefsPrintMediaType(context);
        eDuplexSimplex duplexSimplex   = getPrefsDuplexSimplex(context);
        int messageID = 0;

        if (preference.getKey().equals("print_media_type")) {
            mediaType = getPrefsPrintMediaType(newValue.toString());
            messageID = 1;
        } else if (preference.getKey().equals("print_duplex_simplex")) {
            duplexSimplex = getPrefsDuplexSimplex(newValue.toString());
            messageID = 2;
        } else {
            return true;
        }

        // Duplex cannot be combined with the same three media sizes that the tray check rejects.
        // Example: stored media _Hagaki, user picks Duplex. messageID is 2, so item1 is the media
        // label and item2 the duplex label, and the change is rejected. An unparseable stored
        // media string has already been turned into DEFAULT_PREFS_MEDIA_TYPE, so the check runs
        // against that default.
        if (duplexSimplex == eDuplexSimplex.Duplex &&
                (mediaType == ePrintMediaType._4_6inch
                        || mediaType == ePrintMediaType._2L
                        || mediaType == ePrintMediaType._Hagaki)) {

            String title = context.getString(R.string.err_title);
            String message = null;
            String mediaTypeValue = getEntry("print_media_type", mediaType, R.array.list_media_type, context);
            String duplexSimplexValue = getEntry("print_duplex_simplex", duplexSimplex, R.array.list_duplex_simplex, context);
            String item1 = null;
            String item2 = null;

            switch(messageID) {
                // 用紙サイズを変更
                case 1:
                    item1 = context.getString(R.string.duplex_simplex) + ":" + duplexSimplexValue;
                    item2 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    break;
                // 両面/片面を変更
                case 2:
                    item1 = context.getString(R.string.media_type) + ":" + mediaTypeValue;
                    item2 = context.getString(R.string.duplex_simplex) + ":" + duplexSimplexValue;
                    break;
            }

            String message_fromat = context.getString(R.string.err_valid_noChange);
            message = String.format(message_fromat, item1, item2);

            // This is the same reject path as the other two checks: it shows a dismiss-only dialog
            // and returns false so the preference keeps its old value.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }

        return true;
    }
}
