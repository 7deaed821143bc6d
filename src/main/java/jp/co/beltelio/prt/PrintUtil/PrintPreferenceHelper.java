/*
 * Reads print settings from the default shared preferences and converts each stored string into
 * its enum, using a PreferenceDefaults value when the key is absent or the string is not a
 * constant name. bindTemplate attaches one PreferenceChangeValidator to the media type, tray and
 * duplex preferences. That validator calls validateMediaDuplex2 and validateMediaTray2, which
 * reject combinations of the _Hagaki paper size with duplex printing or with the Auto tray and
 * show an alert naming both settings. The constructor builds constant-name arrays once, and
 * getEntriesFor hands them out per preference key.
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
import jp.co.beltelio.prt.PrintUtil.Printing.OnOffSetting;
import jp.co.beltelio.prt.PrintUtil.Printing.PageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperTray;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrintPreferenceHelper extends PrintSettingsFragment2 {
  /**
   * Constant names in declaration order, built once in the constructor. getEntriesFor returns
   * these array objects themselves, not copies.
   */
  private final String[] mediaTypes2;
  private final String[] colorspaceTypes;
  private final String[] nupTypes2;
  private final String[] rangeTypes;
  private final String[] collateTypes;

  public PrintPreferenceHelper() {
    // Paper sizes come from PaperSize.getDefaultSizes rather than values(), so the media entries
    // follow whatever that method returns.
    PaperSize[] sizes = PaperSize.getDefaultSizes();
    mediaTypes2 = toNames(sizes);
    colorspaceTypes = toNames(ColorMode.values());
    nupTypes2 = toNames(NupMode.values());
    rangeTypes = toNames(PageRangeMode.values());
    collateTypes = toNames(OnOffSetting.values());
  }

  /**
   * Uses name() rather than toString(), so every entry is a string that Enum.valueOf accepts in
   * the parse methods below.
   */
  private static String[] toNames(Enum<?>[] values) {
    String[] names = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      names[i] = values[i].name();
    }
    return names;
  }

  /**
   * Each getter in this group returns the stored string, or its given default when the key has
   * never been written. The two range getters default to the literal "1".
   */
  private String getKarinMediaType(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_media_type", PreferenceDefaults.fallbackPaperSizeKey);
  }
  
  private String getKarinColorspaceType(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_colorspace_type", PreferenceDefaults.colorModeKey);
  }
  
  private String getKarinNupType(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_nup_type", PreferenceDefaults.pagesPerSheetKey);
  }
  private String getKarinPaperType(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_paper_type", PreferenceDefaults.mediaTypeKey);
  }
  private String getKarinRangeEnd(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_range_end", "1");
  }
  private String getKarinRangeStart(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_range_start", "1");
  }
  private String getKarinRangeType(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_range_type", PreferenceDefaults.pageRangeKey);
  }
  private String getKarinSizeType(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_size_type", PreferenceDefaults.autoSettingKey);
  }

  
  /**
   * Starts from the saved paper size and duplex mode, replaces whichever one the changing
   * preference controls with newValue, then tests the resulting pair. pattern records which side
   * changed: 1 for media, 2 for duplex, and it stays 0 for any other key. Example: duplex is saved
   * as Duplex_LongEdge and the user picks _Hagaki, so pattern becomes 1, the pair is invalid, and
   * the alert names duplex as the current setting and media as the new one.
   */
  final boolean validateMediaDuplex2(Preference preference, Object newValue, Context context) {
    
    boolean isValid = true;
    int pattern = 0;
    PaperSize mediaType = getSecondaryPaperSize(context);
    DuplexMode duplexType = getDuplexMode(context);
    
    if (preference.getKey().equals("doc_print_media_type")) {
      // newValue must be the exact name of a PaperSize constant; Enum.valueOf throws
      // IllegalArgumentException for anything else, and this call has no catch.
      mediaType = PaperSize.valueOf(newValue.toString());
      pattern = 1;
    } else if (preference.getKey().equals("doc_print_duplex_simplex")) {
      duplexType = DuplexMode.valueOf(newValue.toString());
      pattern = 2;
    }
    
    // Only _Hagaki combined with either duplex edge is rejected. Simplex or any other paper size
    // passes.
    if ((mediaType == PaperSize._Hagaki) && 
        (duplexType == DuplexMode.Duplex_LongEdge || 
         duplexType == DuplexMode.Duplex_ShortEdge)) {
      isValid = false;
    }

    if (!isValid) {
      // The message names the unchanged setting first and the newly chosen one second
      String currentText = null;
      String newText = null;
      String title = context.getString(R.string.err_title);
      
      switch (pattern) {
        case 1:
          currentText = findLocalizedName("doc_print_duplex_simplex", duplexType, R.array.list_doc_duplex_simplex, context);
          newText = findLocalizedName("doc_print_media_type", mediaType, R.array.list_doc_media_type, context);
          break;
        case 2:
          currentText = findLocalizedName("doc_print_media_type", mediaType, R.array.list_doc_media_type, context);
          newText = findLocalizedName("doc_print_duplex_simplex", duplexType, R.array.list_doc_duplex_simplex, context);
          break;
      }
      
      // The alert is raised here, inside the change callback. The false result then tells the
      // preference library not to store newValue.
      PrintingHelper.showSimpleAlertDialog(context, title, 
          String.format(context.getString(R.string.err_valid_noChange), 
              currentText, newText), "err_valid_noChange", true, null, null);
    }
    
    return isValid;
  }
  
  /**
   * Same scheme as validateMediaDuplex2, but it pairs paper size with tray. pattern is 1 when
   * media changes and 2 when the tray changes. The only rejected pair is _Hagaki with
   * PaperTray.Auto; for example, tray saved as Auto and the user choosing _Hagaki gives pattern 1
   * and an alert.
   */
  final boolean validateMediaTray2(Preference preference, Object newValue, Context context) {
    
    boolean isValid = true;
    int pattern = 0;
    PaperSize mediaType = getSecondaryPaperSize(context);
    // The current tray comes through getTraySetting, so an override of that getter also changes
    // what this check compares against.
    PaperTray trayType = getAutoOption(context);
    
    if (preference.getKey().equals("doc_print_media_type")) {
      mediaType = PaperSize.valueOf(newValue.toString());
      pattern = 1;
    } else if (preference.getKey().equals("doc_print_tray_type")) {
      trayType = PaperTray.valueOf(newValue.toString());
      pattern = 2;
    }

    if ((mediaType == PaperSize._Hagaki) && (trayType == PaperTray.Auto)) {
      isValid = false;
    }

    if (!isValid) {
      // The message names the unchanged setting first and the newly chosen one second
      String currentText = null;
      String newText = null;
      String title = context.getString(R.string.err_title);
      
      switch (pattern) {
        case 1:
          // The tray side is shown as the tray_type label, a colon, then the tray's display name,
          // while the media side is the display name alone.
          currentText = String.format("%1$s:%2$s", context.getString(R.string.tray_type),
              findLocalizedName("doc_print_tray_type", trayType, R.array.list_tray_type, context));
          newText = findLocalizedName("doc_print_media_type", mediaType, R.array.list_doc_media_type, context);
          break;
        case 2:
          currentText = findLocalizedName("doc_print_media_type", mediaType, R.array.list_doc_media_type, context);
          newText = String.format("%1$s:%2$s", context.getString(R.string.tray_type),
              findLocalizedName("doc_print_tray_type", trayType, R.array.list_tray_type, context));
          break;
      }
      
      PrintingHelper.showSimpleAlertDialog(context, title, 
          String.format(context.getString(R.string.err_valid_noChange), 
              currentText, newText), "err_valid_noChange", true, null, null);
    }
    
    return isValid;
  }
  
  /**
   * Enum.valueOf throws NullPointerException for null and IllegalArgumentException for unknown
   * names. Catching Throwable turns either case into the preset default, so this never fails on
   * bad stored text. The other parse helpers below follow the same pattern.
   */
  private PaperSize parseSizeType(String key) {
    
    PaperSize result = PreferenceDefaults.defaultSecondaryPaperSize;
    try {
      result = PaperSize.valueOf(key);
    } catch (Throwable t) {
    }
    return result;
  }
  
  private ImageSize parseImageSizeType(String key) {
    
    ImageSize result = PreferenceDefaults.defaultAutoSetting;
    try {
      result = ImageSize.valueOf(key);
    } catch (Throwable t) {
    }
    return result;
  }
  
  private PaperTray parseTrayType(String key) {
    
    PaperTray result = PreferenceDefaults.defaultAutoOption;
    try {
      result = PaperTray.valueOf(key);
    } catch (Throwable t) {
    }
    return result;
  }

  /**
   * These overrides return raw stored strings with no parsing. getCopiesSetting defaults to "1",
   * which getCopyCount later turns into 1.
   */
  @Override
  public String getDuplexSetting(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_duplex_simplex", PreferenceDefaults.duplexModeKey);
  }
  @Override
  public String getCopiesSetting(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_page_copies", "1");
  }
  @Override
  public String getTraySetting(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_tray_type", PreferenceDefaults.autoOptionKey);
  }
  @Override
  public String getOrientationSetting(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_page_orientation", PreferenceDefaults.orientationKey);
  }
  
  // validate preference on change
  @Override
  public void bindTemplate(PreferenceFragmentCompat mFragment, PrintJob2 dummy) {

    // One listener instance serves all three preferences, because its validators branch on the
    // preference key. A key missing from the current screen is skipped by the null check rather
    // than failing.
    Preference.OnPreferenceChangeListener listener = new PreferenceChangeValidator(this, mFragment);
    String[] prefs = { "doc_print_media_type", "doc_print_tray_type", "doc_print_duplex_simplex" };
    PreferenceGroup customPrefs = mFragment.getPreferenceScreen();
    
    for (String pref : prefs) {
      Preference preference = customPrefs.findPreference(pref);
      if (preference != null) {
        preference.setOnPreferenceChangeListener(listener);
      }
    }
  }
  
  @Override
  protected String[] getEntriesFor(String prefKey) {
    // Five list keys map to the prebuilt name arrays. Any other key, including the media and tray
    // keys used by the validators, gets null, so callers must handle null.
    if (prefKey.equals("doc_print_karin_range_type")) {
      return rangeTypes;
    } 
    else if (prefKey.equals("doc_print_karin_collate_onoff")) {
      return collateTypes;
    }
    else if (prefKey.equals("doc_print_karin_colorspace_type")) {
      return colorspaceTypes;
    } 
    else if (prefKey.equals("doc_print_karin_media_type")) {
      return mediaTypes2;
    } 
    else if (prefKey.equals("doc_print_karin_nup_type")) {
      return nupTypes2;
    }
    else {
      return null; 
    }
  }

  @Override
  public DuplexMode parseDuplexMode(String key) {
    // A null or unrecognised key yields PreferenceDefaults.defaultDuplexMode instead of an
    // exception.
    DuplexMode result = PreferenceDefaults.defaultDuplexMode;
    try {
      result = DuplexMode.valueOf(key);
    } catch (Throwable t) {
    }
    return result;
  }
  
  public NupMode parseNupType(String key) {
    NupMode result = PreferenceDefaults.defaultPagesPerSheet;
    try {
      result = NupMode.valueOf(key);
    } catch (Throwable t) {
    }
    return result;
  }
  
  public PageRangeMode parseRangeType(String key) {
    PageRangeMode result = PreferenceDefaults.defaultPageRange;
    try {
      result = PageRangeMode.valueOf(key);
    } catch (Throwable t) {
    }
    return result;
  }

  /**
   * Compares the stored text with OnOffSetting.On.toString(). Unless that enum overrides toString,
   * this equals the name "On" that toNames writes into collateTypes. Any other stored value,
   * including a different letter case, counts as off.
   */
  public boolean isCollateOn(Context context) {
    String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_collate_onoff", PreferenceDefaults.printFlagKey);
    if (mode.equals(OnOffSetting.On.toString())) {
      return true; 
    } else {
      return false;
    }
  }
  /**
   * Reads through getDuplexSetting rather than the preferences directly, so the validator's
   * current duplex value follows any override of that getter.
   */
  @Override
  public DuplexMode getDuplexMode(Context context) {
    return parseDuplexMode(getDuplexSetting(context));
  }

  /**
   * Same fallback as the parse helpers, done inline: an unknown or null stored colour string gives
   * PreferenceDefaults.defaultColorMode.
   */
  @Override
  public ColorMode getColorMode(Context context) {
    ColorMode mode;
    String colorMode = getKarinColorspaceType(context);
    try {
      mode = ColorMode.valueOf(colorMode);
    } catch (Throwable t) {
      mode = PreferenceDefaults.defaultColorMode;
    }
    return mode;
  }

  @Override
  public PaperSize getSecondaryPaperSize(Context context) {
    String value = getKarinMediaType(context);
    return parseSizeType(value);
  }
  
  @Override
  public NupMode getPagesPerSheet(Context context) {
    return parseNupType(getKarinNupType(context));
  }
  
  /**
   * With nothing stored, "1" is parsed and 1 is returned. Stored text that is not a decimal int
   * makes Integer.parseInt throw NumberFormatException, which is not caught here.
   */
  @Override
  public int getCopyCount(Context context) {
    return Integer.parseInt(getCopiesSetting(context));
  }
  
  @Override
  public PaperType getMediaType(Context context) {
    PaperType result;
    String value = getKarinPaperType(context);
    try {
      result = PaperType.valueOf(value);
    } catch (Throwable t) {
      result = PreferenceDefaults.defaultMediaType;
    }
    return result;
  }
  
  /**
   * Parsed the same way as getCopyCount, defaulting to 1. Neither getRangeEnd nor getRangeStart
   * checks the start against the end.
   */
  public int getRangeEnd(Context context) {
    return Integer.parseInt(getKarinRangeEnd(context));
  }
  
  public int getRangeStart(Context context) {
    return Integer.parseInt(getKarinRangeStart(context));
  }
  

  @Override
  public PageRangeMode getPageRange(Context context) {
    return parseRangeType(getKarinRangeType(context));
  }
  
  /**
   * Reads the size-type key, but the result is an ImageSize, falling back to
   * PreferenceDefaults.defaultAutoSetting.
   */
  @Override
  public ImageSize getAutoSetting(Context context) {
    String value = getKarinSizeType(context);
    return parseImageSizeType(value);
  }
  
  /**
   * Used as the current tray in validateMediaTray2; an unparsable stored tray becomes
   * PreferenceDefaults.defaultAutoOption.
   */
  @Override
  public PaperTray getAutoOption(Context context) {
    String value = getTraySetting(context);
    return parseTrayType(value);
  }
  
  @Override
  public PageOrientation getOrientation(Context context) {
    PageOrientation result;
    String value = getOrientationSetting(context);
    try {
      result = PageOrientation.valueOf(value);
    } catch (Throwable t) {
      result = PreferenceDefaults.defaultOrientation;
    }
    return result;
  }


}
