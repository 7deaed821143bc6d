/*
 * Reads print settings from the default SharedPreferences, where each is stored as an enum
 * constant name, and turns them into enum values. When a name does not parse, it falls back to
 * defaults inherited from PreferenceDefaults. bindTemplate attaches one PrintingPreferenceListener
 * to five preference keys. The three validate methods check a proposed value against the other
 * stored settings, showing an alert and returning false for combinations they refuse.
 * getEntriesFor supplies the lists of enum names for each key.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.ImageSize;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperTray;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintablePage2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrintSettingsFragment2 extends PreferenceDefaults {

    /**
     * Entry lists are built once per instance; the media list comes from PaperSize.getValues()
     * while the others use each enum's values().
     */
    private final String[] mediaTypes = getEnumNames(PaperSize.getValues());
    private final String[] colorSpaceTypes = getEnumNames(ColorMode.values());
    private final String[] duplexModes = getEnumNames(DuplexMode.values());
    private final String[] nupTypes = getEnumNames(NupMode.values());
    private final String[] trayTypes = getEnumNames(PaperTray.values());
    private final String[] paperTypes = getEnumNames(PaperType.values());
    private final String[] sizeTypes = getEnumNames(ImageSize.values());
    private final String[] orientationTypes = getEnumNames(PageOrientation.values());

    /**
     * Builds the would-be pair of paper size and duplex mode from the stored values, with the
     * edited one replaced by newValue. selector records which one changed, so the alert can list
     * the unchanged setting first. Keys other than media type and duplex pass without a check.
     */
    boolean validateMediaDuplex(Preference preference, Object newValue, Context context) {
        PaperSize paperSize = getSecondaryPaperSize(context);
        DuplexMode mode = getDuplexMode(context);
        int selector;
        if (preference.getKey().equals("print_media_type")) {
            // Parsing newValue with the same fallback means an unknown proposed name is validated
            // as the default size.
            paperSize = parseMediaType(newValue.toString());
            selector = 1;
        } else if (preference.getKey().equals("print_duplex_simplex")) {
            mode = parseDuplexMode(newValue.toString());
            selector = 2;
        } else {
            return true;
        }
        // Duplex is refused for the paper sizes _4_6inch, _2L and _Hagaki. For example, choosing
        // _Hagaki while Duplex is stored takes selector 1, shows the duplex line and then the
        // media line, and returns false.
        if (mode == DuplexMode.Duplex &&
                (paperSize == PaperSize._4_6inch || paperSize == PaperSize._2L || paperSize == PaperSize._Hagaki)) {
            String title = context.getString(R.string.err_title);
            String mediaType = findLocalizedName("print_media_type", paperSize, R.array.list_media_type, context);
            String duplexMode = findLocalizedName("print_duplex_simplex", mode, R.array.list_duplex_simplex, context);
            String message1 = null, message2 = null;
            switch (selector) {
                case 1:
                    message1 = context.getString(R.string.duplex_simplex) + ":" + duplexMode;
                    message2 = context.getString(R.string.media_type) + ":" + mediaType;
                    break;
                case 2:
                    message1 = context.getString(R.string.media_type) + ":" + mediaType;
                    message2 = context.getString(R.string.duplex_simplex) + ":" + duplexMode;
                    break;
            }
            String message = String.format(context.getString(R.string.err_valid_noChange), message1, message2);

            PrintingHelper.showSimpleAlertDialog(context, title, message, "err_valid_noChange", true, null, null);
            return false;
        }
        return true;
    }

    /**
     * A job whose layout is a PrintablePage2 skips this check and is always accepted. Otherwise
     * the stored paper size, image size and pages-per-sheet are combined with the edited value and
     * tested with PrintJob2.canFit.
     */
    boolean validateMediaSizeNup(Preference preference, Object newValue, Context context, PrintJob2 job) {
        if (job.getLayout() instanceof PrintablePage2) return true;

        PaperSize paperSize = getSecondaryPaperSize(context);
        // getAutoSetting yields the stored ImageSize and getPagesPerSheet the stored NupMode.
        ImageSize imageSize = getAutoSetting(context);
        NupMode nupMode = getPagesPerSheet(context);
        int selector;
        if (preference.getKey().equals("print_media_type")) {
            paperSize = parseMediaType(newValue.toString());
            selector = 1;
        } else if (preference.getKey().equals("print_size_type")) {
            imageSize = parseSizeType(newValue.toString());
            selector = 2;
        } else if (preference.getKey().equals("print_nup_type")) {
            nupMode = parseNupType(newValue.toString());
            selector = 3;
        } else {
            return true;
        }
        // When the combination does not fit, the alert lists the edited setting last: a media
        // change gives nup, size, media; a size change gives media, nup, size; a nup change gives
        // media, size, nup. The nup name appears without a label prefix.
        if (!PrintJob2.canFit(paperSize, imageSize, nupMode)) {
            String title = context.getString(R.string.err_title);
            String mediaType = findLocalizedName("print_media_type", paperSize, R.array.list_media_type, context);
            String sizeType = findLocalizedName("print_size_type", imageSize, R.array.list_size_type, context);
            String nupType = findLocalizedName("print_nup_type", nupMode, R.array.list_nup_type, context);
            String message1 = null, message2 = null, message3 = null;
            switch (selector) {
                case 1:
                    message1 = nupType;
                    message2 = context.getString(R.string.size_type) + ":" + sizeType;
                    message3 = context.getString(R.string.media_type) + ":" + mediaType;
                    break;
                case 2:
                    message1 = context.getString(R.string.media_type) + ":" + mediaType;
                    message2 = nupType;
                    message3 = context.getString(R.string.size_type)  + ":" + sizeType;
                    break;

                case 3:
                    message1 = context.getString(R.string.media_type) + ":" + mediaType;
                    message2 = context.getString(R.string.size_type) + ":" + sizeType;
                    message3 = nupType;
                    break;
            }
            String message = String.format(context.getString(R.string.err_valid_with_media_type), message1, message2, message3);

            // Unlike the other two validators, this alert gets a DismissClickListener for its
            // button.
            PrintingHelper.showSimpleAlertDialog(context, title, message, "err_valid_with_media_type", true, new DismissClickListener(this), null);
            return false;
        }
        return true;
    }

    /**
     * Same pattern for paper size against tray: PaperTray.Auto together with _4_6inch, _2L or
     * _Hagaki is refused.
     */
    final boolean validateMediaTray(Preference preference, Object newValue, Context context) {
        PaperSize paperSize = getSecondaryPaperSize(context);
        PaperTray paperTray = getAutoOption(context);
        int selector;
        if (preference.getKey().equals("print_media_type")) {
            paperSize = parseMediaType(newValue.toString());
            selector = 1;
        } else if (preference.getKey().equals("print_tray_type")) {
            paperTray = parseTrayType(newValue.toString());
            selector = 2;
        } else {
            return true;
        }
        if (paperTray == PaperTray.Auto &&
                (paperSize == PaperSize._4_6inch || paperSize == PaperSize._2L || paperSize == PaperSize._Hagaki)) {
            String title = context.getString(R.string.err_title);
            String mediaType = findLocalizedName("print_media_type", paperSize, R.array.list_media_type, context);
            String trayType = findLocalizedName("print_tray_type", paperTray, R.array.list_tray_type, context);
            String message1 = null, message2 = null;
            switch (selector) {
                case 1:
                    // paperTray is necessarily Auto here, so naming PaperTray.Auto directly gives
                    // the same text trayType would. The %1$s:%2$s format yields the same
                    // label:value form as the concatenation in case 2.
                    message1 = String.format("%1$s:%2$s",
                            context.getString(R.string.tray_type),
                            findLocalizedName("print_tray_type", PaperTray.Auto, R.array.list_tray_type, context));
                    message2 = context.getString(R.string.media_type) + ":" + mediaType;
                    break;
                // Tray was edited: e.g. picking Auto while _2L is stored lists the media line
                // first, then the tray line.
                case 2:
                    message1 = context.getString(R.string.media_type) + ":" + mediaType;
                    message2 = context.getString(R.string.tray_type) + ":" + trayType;
                    break;
            }
            String message = String.format(context.getString(R.string.err_valid_noChange), message1, message2);

            PrintingHelper.showSimpleAlertDialog(context, title, message, "err_valid_noChange", true, null, null);
            return false;
        }
        return true;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null; catching Throwable turns both into the inherited default. For example, a stored "A4x"
     * yields defaultPaperSize. Matching is case-sensitive.
     */
    private PaperSize parseMediaType(String mediaType) {
        try {
            return PaperSize.valueOf(mediaType);
        } catch (Throwable e) {
            return defaultPaperSize;
        }
    }

    /**
     * Same fallback scheme as parseMediaType, using defaultPagesPerSheet.
     */
    private NupMode parseNupType(String nupType) {
        try {
            return NupMode.valueOf(nupType);
        } catch (Throwable e) {
            return defaultPagesPerSheet;
        }
    }

    private ImageSize parseSizeType(String sizeType) {
        try {
            return ImageSize.valueOf(sizeType);
        } catch (Throwable e) {
            return defaultAutoSetting;
        }
    }

    private PaperTray parseTrayType(String trayType) {
        try {
            return PaperTray.valueOf(trayType);
        } catch (Throwable e) {
            return defaultAutoOption;
        }
    }

    /**
     * Each getter reads one preference string, using an inherited key field as the value when
     * nothing is stored. That value then goes through the same enum parsing as a stored one.
     */
    public String getDuplexSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_duplex_simplex",
                duplexModeKey);
    }

    /**
     * Copies are stored as a decimal string and default to "1".
     */
    public String getCopiesSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_page_copies",
                "1");
    }

    private String getColorspaceSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_colorspace_type",
                colorModeKey);
    }

    private String getMediaTypeSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_media_type",
                paperSizeKey);
    }

    private String getNupSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_nup_type",
                pagesPerSheetKey);
    }

    public String getOrientationSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_page_orientation",
                orientationKey);
    }

    public String getTraySetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_tray_type",
                autoOptionKey);
    }

    /**
     * print_paper_type defaults to mediaTypeKey and is parsed as PaperType, while print_media_type
     * holds the PaperSize.
     */
    private String getPaperTypeSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_paper_type",
                mediaTypeKey);
    }

    private String getSizeSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "print_size_type",
                autoSettingKey);
    }

    @Override
    public void bindTemplate(PreferenceFragmentCompat fragment, PrintJob2 job) {
        PrintingPreferenceListener listener =
                new PrintingPreferenceListener(this, fragment, job);

        String preferences[] = new String[] {
                "print_media_type",
                "print_size_type",
                "print_nup_type",
                "print_tray_type",
                "print_duplex_simplex",
        };
        PreferenceGroup container = fragment.getPreferenceScreen();
        for (String pref_key : preferences) {
            Preference preference = container.findPreference(pref_key);
            if (preference != null) {
                preference.setOnPreferenceChangeListener(listener);
            }
        }
    }

    @Override
    protected String[] getEntriesFor(String key) {
        if (key.equals("print_media_type")) {
            return mediaTypes;
        } else if (key.equals("print_size_type")) {
            return sizeTypes;
        } else if (key.equals("print_page_orientation")) {
            return orientationTypes;
        } else if (key.equals("print_colorspace_type")) {
            return colorSpaceTypes;
        } else if (key.equals("print_duplex_simplex")) {
            return duplexModes;
        } else if (key.equals("print_nup_type")) {
            return nupTypes;
        } else if (key.equals("print_tray_type")) {
            return trayTypes;
        } else if (key.equals("print_paper_type")) {
            return paperTypes;
        } else {
            return null;
        }
    }

    /**
     * Parses a duplex name with fallback to defaultDuplexMode; validateMediaDuplex also uses it
     * for the proposed value.
     */
    public DuplexMode parseDuplexMode(String name) {
        try {
            return DuplexMode.valueOf(name);
        } catch (Throwable e) {
            return defaultDuplexMode;
        }
    }

    @Override
    public DuplexMode getDuplexMode(Context context) {
        return parseDuplexMode(getDuplexSetting(context));
    }

    @Override
    public ColorMode getColorMode(Context context) {
        String mode = getColorspaceSetting(context);
        try {
            return ColorMode.valueOf(mode);
        } catch (Throwable e) {
            return defaultColorMode;
        }
    }

    @Override
    public PaperSize getSecondaryPaperSize(Context context) {
        // Reads print_media_type as a PaperSize; the validators start from this stored size before
        // overriding it.
        return parseMediaType(getMediaTypeSetting(context));
    }
    @Override
    public NupMode getPagesPerSheet(Context context) {
        return parseNupType(getNupSetting(context));
    }

    @Override
    public int getCopyCount(Context context) {
        // Unlike the enum getters, there is no fallback: a stored non-numeric string makes
        // parseInt throw NumberFormatException. "1" is used only when nothing is stored.
        return Integer.parseInt(getCopiesSetting(context));
    }

    @Override
    public PaperType getMediaType(Context context) {
        // Parsed inline rather than through a helper, with the same Throwable fallback to
        // defaultMediaType.
        String type = getPaperTypeSetting(context);
        try {
            return PaperType.valueOf(type);
        } catch (Throwable e) {
            return defaultMediaType;
        }
    }

    @Override
    public ImageSize getAutoSetting(Context context) {
        return parseSizeType(getSizeSetting(context));
    }

    @Override
    public PaperTray getAutoOption(Context context) {
        return parseTrayType(getTraySetting(context));
    }

    @Override
    public PageOrientation getOrientation(Context context) {
        String orientation = getOrientationSetting(context);
        try {
            return PageOrientation.valueOf(orientation);
        } catch (Throwable e) {
            return defaultOrientation;
        }
    }
}
