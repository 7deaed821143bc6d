/*
 * Reads the print options kept in the app's default SharedPreferences and turns them back into
 * enum values for a print job, falling back to preset defaults when a stored name is missing or
 * unknown. Each get* override calls a read*Pref helper for the raw string and then a parse*
 * helper, or an inline valueOf, to convert it. getEntriesFor supplies the choice arrays for the
 * list preferences. bindTemplate attaches one PreferenceChangeChecker to five of those
 * preferences, and the checker reaches the validators through checkHagakiDuplex. Each validator
 * merges the pending new value into the saved values and shows an error dialog to refuse a
 * combination it does not support.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.OnOffSetting;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperTray;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchPosition;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchType;
import jp.co.beltelio.prt.PrintUtil.Printing.ScalingMode;
import jp.co.beltelio.prt.PrintUtil.Printing.StapleType;

public class PrintSettingsFragment extends PreferenceDefaults {

	/**
	 * Choice arrays are built once per instance by getEnumNames; media and duplex use the subsets
	 * from getCommonSizes and supportedModes rather than every constant, so the paper sizes and
	 * duplex modes on offer can be fewer than the enums hold.
	 */
	private final String[] mediaTypes = getEnumNames(PaperSize.getCommonSizes());
	private final String[] colorspaceTypes = getEnumNames(ColorMode.values());
	private final String[] duplexModes = getEnumNames(DuplexMode.supportedModes());
	private final String[] nupModes = getEnumNames(NupMode.values());
	private final String[] trayTypes = getEnumNames(PaperTray.values());
	private final String[] rangeTypes = getEnumNames(PageRangeMode.values());
	private final String[] collateModes = getEnumNames(OnOffSetting.values());
	private final String[] stapleTypes = getEnumNames(StapleType.values());
	private final String[] pageSizeTypes = getEnumNames(ScalingMode.values());
	private final String[] punchTypes = getEnumNames(PunchType.values());
	private final String[] punchPositions = getEnumNames(PunchPosition.values());

	/**
	 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
	 * null; catching Throwable turns both into defaultSecondaryPaperSize, so a stale stored name
	 * still yields a usable value. The other parse helpers follow the same pattern with their own
	 * fallback.
	 */
	private PaperSize parseMediaType(String mediaType) {
		try {
			return PaperSize.valueOf(mediaType);
		} catch (Throwable e) {
			return defaultSecondaryPaperSize;
		}
	}

	private PaperTray parseTray(String tray) {
		try {
			return PaperTray.valueOf(tray);
		} catch (Throwable e) {
			return defaultAutoOption;
		}
	}

	private ScalingMode parsePageSize(String pageSize) {
		try {
			return ScalingMode.valueOf(pageSize);
		} catch (Throwable e) {
			return defaultScaleMode;
		}
	}
	
	private StapleType parseStaple(String staple) {
		try {
			return StapleType.valueOf(staple);
		} catch (Throwable e) {
			return defaultStaple;
		}
	}

	private PunchType parsePunchType(String punchType) {
		try {
			return PunchType.valueOf(punchType);
		} catch (Throwable e) {
			return defaultBinding;
		}
	}
	
	private PunchPosition parsePunchPosition(String punchPosition) {
		try {
			return PunchPosition.valueOf(punchPosition);
		} catch (Throwable e) {
			return defaultAlignment;
		}
	}
	
	@Override
	protected String[] getEntriesFor(String key) {
		// Tests the key against each list preference in turn; any other key, such as the copies or
		// range start/end keys, returns null. key must not be null, because equals is called on
		// it.
		if (key.equals("doc_print_range_type"))
			return rangeTypes;
		else if (key.equals("doc_print_collate_onoff"))
			return collateModes;
		else if (key.equals("doc_print_colorspace_type"))
			return colorspaceTypes;
		else if (key.equals("doc_print_duplex_simplex"))
			return duplexModes;
		else if (key.equals("doc_print_media_type"))
			return mediaTypes;
		else if (key.equals("doc_print_nup_type"))
			return nupModes;
		else if (key.equals("doc_print_tray_type"))
			return trayTypes;
		else if (key.equals("doc_print_staple_type"))
			return stapleTypes;
		else if (key.equals("doc_print_page_size_type"))
			return pageSizeTypes;
		else if (key.equals("doc_print_punch_type"))
			return punchTypes;
		else if (key.equals("doc_print_punch_position"))
			return punchPositions;
		else
			return null;
	}
	
	/**
	 * Unlike the private helpers above, parseDuplex, parseRange and parseNup are public, so
	 * outside code can use the same name-to-enum conversion and fallback.
	 */
	public DuplexMode parseDuplex(String duplex) {
		try {
			return DuplexMode.valueOf(duplex);
		} catch (Throwable e) {
			return defaultDuplexMode;
		}
	}

	public PageRangeMode parseRange(String range) {
		try {
			return PageRangeMode.valueOf(range);
		} catch (Throwable e) {
			return defaultPageRange;
		}
	}

	public NupMode parseNup(String nup) {
		try {
			return NupMode.valueOf(nup);
		} catch (Throwable e) {
			return defaultPagesPerSheet;
		}
	}
	
	/**
	 * Each read*Pref returns the stored string, or its fallback when the key has never been
	 * written; no check happens here, and the matching get* method does the parsing.
	 */
	public String readDuplexPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_duplex_simplex", duplexModeKey);
	}

	/**
	 * Copies are stored as text, and "1" is what getCopyCount parses when nothing has been saved.
	 */
	public String readCopiesPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_page_copies", "1");
	}

	public String readPageSizePref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_page_size_type", scaleModeKey);
	}

	public String readStaplePref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_staple_type", stapleKey);
	}

	public String readTrayPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_tray_type", autoOptionKey);
	}

	private String readPunchTypePref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_punch_type", bindingKey);
	}
	private String readPunchPositionPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_punch_position", alignmentKey);
	}

	private String readRangeTypePref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_range_type", pageRangeKey);
	}

	/**
	 * Range start and end both default to "1" and are parsed later by getDefaultPages and
	 * getDefaultCopies.
	 */
	private String readRangeStartPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_range_start", "1");
	}

	private String readRangeEndPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_range_end", "1");
	}

	private String readNupPref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_nup_type", pagesPerSheetKey);
	}

	private String readColorspacePref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_colorspace_type", colorModeKey);
	}

	private String readMediaTypePref(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("doc_print_media_type", secondaryPaperSizeKey);
	}
	
	/**
	 * Refuses Hagaki paper together with either two-sided mode; it shows an error dialog and
	 * returns false, and otherwise returns true. One-sided printing passes with any paper.
	 */
	boolean validateHagakiDuplex(Preference preference, Object newValue, Context context) {
		
		//用紙種別、両面片面の変更時は、組み合わせに応じてサポート対象外のパターンでOKにしない
		//用紙種別、片面の場合は無条件でＯＫ

		PaperSize paperSize = getSecondaryPaperSize(context);
		// Starts from the saved values and then swaps in newValue for the preference being edited,
		// because a change listener runs before the new value is stored.
		DuplexMode duplex = getDuplexMode(context);
		
		int changePref = 0;
		//用紙種別を変更完了
		if (preference.getKey().equals("doc_print_media_type")) {
			// This valueOf has no guard, so newValue must be an exact constant name; otherwise an
			// IllegalArgumentException leaves the method.
			paperSize = PaperSize.valueOf(newValue.toString());
			changePref = 1;
		}
		//片面を変更完了
		else if(preference.getKey().equals("doc_print_duplex_simplex")) {
			duplex = DuplexMode.valueOf(newValue.toString());
			changePref = 2;
		}
				
		if (paperSize == PaperSize._Hagaki
				&& (duplex == DuplexMode.Duplex_LongEdge || duplex == DuplexMode.Duplex_ShortEdge)) {
			
			String title = context.getString(R.string.err_title);
			String tempStr1 = null;
			String tempStr2 = null;
			// changePref sets the order of the message arguments: the setting left unchanged comes
			// first and the newly chosen one second. For example, choosing Hagaki while duplex is
			// long-edge gives (duplex name, Hagaki name). For any other key both strings stay
			// null.
			switch(changePref) {
			case 1:
				tempStr1 = findLocalizedName("doc_print_duplex_simplex", duplex, R.array.list_doc_duplex_simplex, context);
				tempStr2 = findLocalizedName("doc_print_media_type", paperSize, R.array.list_doc_media_type, context);
				break;
			case 2:
				tempStr1 = findLocalizedName("doc_print_media_type", paperSize, R.array.list_doc_media_type, context);
				tempStr2 = findLocalizedName("doc_print_duplex_simplex", duplex, R.array.list_doc_duplex_simplex, context);
				break;
			default:
				break;
			}
			
			String message = String.format(context.getString(R.string.err_valid_noChange),tempStr1,tempStr2);
			
			String onAfterDismiss = "err_valid_noChange";
			
			// Returning false right after the dialog tells the caller the combination was refused.
			PrintingHelper.showSimpleAlertDialog(context, title, message, onAfterDismiss, true, null, null);
			
			return false;
		}
		
		return true;
	}

	// Gives PreferenceChangeChecker access to the private media type / duplex check.
	static boolean checkHagakiDuplex(PrintSettingsFragment fragment, Preference preference, Object newValue, Context context) {
		return fragment.validateHagakiDuplex(preference, newValue, context);
	}

	/**
	 * Same merge-then-check flow as validateHagakiDuplex, for paper type and tray: Hagaki together
	 * with the Auto tray is refused.
	 */
	final boolean validateHagakiTray(Preference preference, Object newValue, Context context) {
		
		//用紙種別、排紙トレイの変更時は、組み合わせに応じてサポート対象外のパターンでOKにしない

		PaperSize paperSize = getSecondaryPaperSize(context);
		PaperTray tray = getAutoOption(context);
		
		int changePref = 0;
		//用紙種別を変更完了
		if (preference.getKey().equals("doc_print_media_type")) {
			paperSize = PaperSize.valueOf(newValue.toString());
			changePref = 1;
		}
		//排紙トレイを変更完了
		else if(preference.getKey().equals("doc_print_tray_type")) {
			tray = PaperTray.valueOf(newValue.toString());
			changePref = 2;
		}
				
		// The message is built only for this one forbidden pair; every other paper and tray pair
		// passes.
		if (paperSize == PaperSize._Hagaki
				&& tray == PaperTray.Auto) {
			
			String title = context.getString(R.string.err_title);
			String tempStr1 = null;
			String tempStr2 = null;
			switch(changePref) {
			case 1:
				// The tray side is shown as "<tray label>:<tray name>", while the paper side is
				// the bare localized paper name.
				tempStr1 = String.format("%1$s:%2$s",context.getString(R.string.tray_type),  findLocalizedName("doc_print_tray_type", tray, R.array.list_tray_type, context));
				tempStr2 = findLocalizedName("doc_print_media_type", paperSize, R.array.list_doc_media_type, context);
				break;
			case 2:
				tempStr1 = findLocalizedName("doc_print_media_type", paperSize, R.array.list_doc_media_type, context);
				tempStr2 = String.format("%1$s:%2$s",context.getString(R.string.tray_type), findLocalizedName("doc_print_tray_type", tray, R.array.list_tray_type, context));
				break;
			default:
				break;
			}

			String message = String.format(context.getString(R.string.err_valid_noChange),tempStr1,tempStr2);

			String onAfterDismiss = "err_valid_noChange";
			
			PrintingHelper.showSimpleAlertDialog(context, title, message, onAfterDismiss, true, null, null);
			
			return false;
		}
		
		return true;
	}

	/**
	 * Same flow for scaling and pages per sheet: No_Scaling is allowed only with _1UP, so
	 * No_Scaling combined with any other NupMode is refused.
	 */
	final boolean validatePageSizeNup(Preference preference, Object newValue, Context context) {
		
		//ページサイズタイプ、ＮＵＰの変更時は、組み合わせに応じてサポート対象外のパターンでOKにしない

		ScalingMode pageSize = getScaleMode(context);
		NupMode nup = getPagesPerSheet(context);
		
		int changePref = 0;
		//ページサイズタイプを変更完了
		if (preference.getKey().equals("doc_print_page_size_type")) {
			pageSize = ScalingMode.valueOf(newValue.toString());
			changePref = 1;
		}
		//ＮＵＰを変更完了
		else if(preference.getKey().equals("doc_print_nup_type")) {
			nup = NupMode.valueOf(newValue.toString());
			changePref = 2;
		}
				
		if (pageSize == ScalingMode.No_Scaling
				&& nup != NupMode._1UP) {
			
			String title = context.getString(R.string.err_title);
			String tempStr1 = null;
			String tempStr2 = null;
			switch(changePref) {
			case 1:
				// Both sides carry their setting label here, and the unchanged setting is again
				// listed first.
				tempStr1 = String.format("%1$s:%2$s",context.getString(R.string.nup_type), findLocalizedName("doc_print_nup_type", nup, R.array.list_doc_nup_type, context));
				tempStr2 = String.format("%1$s:%2$s",context.getString(R.string.page_size_type), findLocalizedName("doc_print_page_size_type", pageSize, R.array.list_page_size_type, context));
				break;
			case 2:
				tempStr1 = String.format("%1$s:%2$s",context.getString(R.string.page_size_type), findLocalizedName("doc_print_page_size_type", pageSize, R.array.list_page_size_type, context));
				tempStr2 = String.format("%1$s:%2$s",context.getString(R.string.nup_type), findLocalizedName("doc_print_nup_type", nup, R.array.list_doc_nup_type, context));
				break;
			default:
				break;
			}

			String message = String.format(context.getString(R.string.err_valid_noChange),tempStr1,tempStr2);

			String onAfterDismiss = "err_valid_noChange";
			
			PrintingHelper.showSimpleAlertDialog(context, title, message, onAfterDismiss, true, null, null);
			
			return false;
		}
		
		return true;
	}

	@Override
	public void bindTemplate(final PreferenceFragmentCompat screen, PrintJob2 job) {
		// Only these five keys take part in the cross-checks above; other preferences get no
		// change listener from this method.
		final String[] PART_KEYS = new String[]{
				"doc_print_media_type",
				"doc_print_tray_type",
				"doc_print_duplex_simplex",
				"doc_print_nup_type",
				"doc_print_page_size_type"};

		// One checker instance serves all five preferences, so it must tell them apart by
		// preference key.
		PreferenceChangeChecker changeChecker = new PreferenceChangeChecker(this, screen);
		
		PreferenceGroup group = screen.getPreferenceScreen();
		for (String key : PART_KEYS) {
			Preference pref = group.findPreference(key);
			// A key missing from the current screen is skipped instead of raising an error.
			if (pref != null) {
				pref.setOnPreferenceChangeListener(changeChecker);
			}
		}
	}

	@Override
	public boolean getPrintFlag(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// True only when the stored text equals OnOffSetting.On's string form. Any other value,
		// including an unparsable one, means false; when the key is unset, the result depends on
		// printFlagKey.
		String str = sharedPreferences.getString("doc_print_collate_onoff", printFlagKey);
		boolean printFlag = false;
		if (str.equals(OnOffSetting.On.toString())) { // On
			printFlag = true;
		}
		return printFlag;
	}

	@Override
	public DuplexMode getDuplexMode(Context context) {
		return parseDuplex(readDuplexPref(context));
	}

	@Override
	public ColorMode getColorMode(Context context) {
		// Inline version of the parse pattern: an unknown or null name gives defaultColorMode.
		String color = readColorspacePref(context);
		try {
			return ColorMode.valueOf(color);
		} catch (Throwable e) {
			return defaultColorMode;
		}
	}

	@Override
	public PaperSize getSecondaryPaperSize(Context context) {
		return parseMediaType(readMediaTypePref(context));
	}

	@Override
	public NupMode getPagesPerSheet(Context context) {
		return parseNup(readNupPref(context));
	}

	@Override
	public int getCopyCount(Context context) {
		// parseInt has no fallback, so a stored value that is not a decimal integer throws
		// NumberFormatException to the caller.
		return Integer.parseInt(readCopiesPref(context));
	}

	@Override
	public ScalingMode getScaleMode(Context context) {
		return parsePageSize(readPageSizePref(context));
	}

	@Override
	public PunchPosition getAlignment(Context context) {
		return parsePunchPosition(readPunchPositionPref(context));
	}
	@Override
	public PunchType getBinding(Context context) {
		return parsePunchType(readPunchTypePref(context));
	}
	/**
	 * Returns the range-end preference as an int, defaulting to 1; it is parsed the same way as
	 * the copy count.
	 */
	@Override
	public int getDefaultCopies(Context context) {
		return Integer.parseInt(readRangeEndPref(context));
	}
	/**
	 * Returns the range-start preference as an int, defaulting to 1.
	 */
	@Override
	public int getDefaultPages(Context context) {
		return Integer.parseInt(readRangeStartPref(context));
	}

	@Override
	public PageRangeMode getPageRange(Context context) {
		return parseRange(readRangeTypePref(context));
	}

	@Override
	public StapleType getStaple(Context context) {
		return parseStaple(readStaplePref(context));
	}

	@Override
	public PaperTray getAutoOption(Context context) {
		return parseTray(readTrayPref(context));
	}
}
