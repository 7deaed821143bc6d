/*
 * Supplies print-setting defaults and preference keys for three print flows. Each flow is served
 * by an instance of a subclass, created lazily and cached by a static getter. Most getters here
 * ignore the Context and return fixed defaults, while the certification and view-mode getters read
 * the app's default SharedPreferences. setupPrefsValues fills each top-level ListPreference's
 * stored values from getPrefsValues, and getEntry maps a stored enum value back to its display
 * label through that same array. setupCheckingNumOfPageCopies attaches one validator to whichever
 * copies fields the screen contains, and that validator rejects out-of-range input with an error
 * dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob;
import jp.co.beltelio.prt.PrintUtil.Printing.eColorSpaceType;
import jp.co.beltelio.prt.PrintUtil.Printing.eDuplexSimplex;
import jp.co.beltelio.prt.PrintUtil.Printing.ePageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintMediaType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintNUPType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintPaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintRangeType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintSizeType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintTrayType;

public class PreferenceModel {

	/**
	 * Kept in a static field and created on the first getter call, so every later call returns the
	 * same object; the document and Karin instances below are cached the same way.
	 */
	private static PreferenceModelForImage _prefForImage;
	public static PreferenceModel getPreferenceModelInstanceForImage() {
		if (_prefForImage == null) {
			_prefForImage = new PreferenceModelForImage();
		}
		return _prefForImage;
	}

	private static PreferenceModelForDoc _prefForDocument;
	public static PreferenceModel getPreferenceModelInstanceForDoc() {
		if (_prefForDocument == null) {
			_prefForDocument = new PreferenceModelForDoc();
		}
		return _prefForDocument;
	}

	private static PreferenceModelForKarinDoc _prefForKarinDocument;
	public static PreferenceModel getPreferenceModelInstanceForKarinDoc() {
		if (_prefForKarinDocument == null) {
			_prefForKarinDocument = new PreferenceModelForKarinDoc();
		}
		return _prefForKarinDocument;
	}

	/**
	 * Log tag used by checkPageCopiesValid when it logs each new copies value.
	 */
	private static String TAG = "PrintUtil.MyPreferenceModel";

	public static final String KEY_SHOW_ALERT_DIALOG_FLAG = "show_alert_dialog_flag";

	public static final String KEY_UI_VIEW_MODE_IS_LIST = "ui_view_mode_is_list";

	/**
	 * These keys are used both with the default SharedPreferences and with findPreference on a
	 * preference screen, so a key changed here must change wherever those entries are declared.
	 */
	public static final String KEY_PAGE_COPIES = "print_page_copies";
	protected static final String DEFAULT_PREFS_PAGE_COPIES_VAL = "1";
	public static final String KEY_MEDIA_TYPE = "print_media_type";
	protected static ePrintMediaType DEFAULT_PREFS_MEDIA_TYPE = ePrintMediaType._A4;
	/**
	 * Each _VAL string is computed once, when the class is initialized, from its enum default's
	 * toString, which is the same form enumNameArray produces. Stored list values and defaults
	 * therefore compare equal as strings. Because the enum defaults are not final, reassigning one
	 * later leaves its _VAL string unchanged.
	 */
	protected static final String DEFAULT_PREFS_MEDIA_TYPE_VAL =
			DEFAULT_PREFS_MEDIA_TYPE.toString();
	public static final String KEY_SIZE_TYPE = "print_size_type";
	protected static ePrintSizeType DEFAULT_PREFS_SIZE_TYPE = ePrintSizeType._Auto;
	protected static final String DEFAULT_PREFS_SIZE_TYPE_VAL =
			DEFAULT_PREFS_SIZE_TYPE.toString();
	public static final String KEY_PAGE_ORIENTATION = "print_page_orientation";
	protected static ePageOrientation DEFAULT_PAGE_ORIENTATION = ePageOrientation.Portrait;
	protected static final String DEFAULT_PAGE_ORIENTATION_VAL =
			DEFAULT_PAGE_ORIENTATION.toString();
	public static final String KEY_COLORSPACE_TYPE = "print_colorspace_type";
	protected static eColorSpaceType DEFAULT_COLOR_SPACE_TYPE = eColorSpaceType.Color;
	protected static final String DEFAULT_PREFS_COLOR_SPACE_VAL =
			DEFAULT_COLOR_SPACE_TYPE.toString();
	public static final String KEY_DUPLEX_SIMPLEX = "print_duplex_simplex";
	protected static eDuplexSimplex DEFAULT_DUPLEX_SIMPLEX = eDuplexSimplex.Simplex;
	protected static final String DEFAULT_DUPLEX_SIMPLEX_VAL =
			DEFAULT_DUPLEX_SIMPLEX.toString();
	public static final String KEY_NUP_TYPE = "print_nup_type";
	protected static ePrintNUPType DEFAULT_PREFS_NUP_TYPE = ePrintNUPType._1UP;
	protected static final String DEFAULT_PREFS_NUP_TYPE_VAL =
			DEFAULT_PREFS_NUP_TYPE.toString();

	public static final String KEY_TRAY_TYPE = "print_tray_type";
	protected static ePrintTrayType DEFAULT_PREFS_TRAY_TYPE = ePrintTrayType.Auto;
	protected static final String DEFAULT_PREFS_TRAY_TYPE_VAL =
			DEFAULT_PREFS_TRAY_TYPE.toString();
	public static final String KEY_PAPER_TYPE = "print_paper_type";
	protected static ePrintPaperType DEFAULT_PREFS_PAPER_TYPE = ePrintPaperType.Plain;
	protected static final String DEFAULT_PREFS_PAPER_TYPE_VAL =
			DEFAULT_PREFS_PAPER_TYPE.toString();

	public static final String KEY_DOC_PAGE_COPIES = "doc_print_page_copies";
	protected static final String DEFAULT_PREFS_DOC_PAGE_COPIES_VAL = "1";
	public static final String KEY_DOC_MEDIA_TYPE = "doc_print_media_type";
	/**
	 * The document flow defaults its media type to _SameAsPaperSize, whereas the image flow
	 * defaults to _A4.
	 */
	protected static ePrintMediaType DEFAULT_DOC_MEDIA_TYPE = ePrintMediaType._SameAsPaperSize;
	protected static final String DEFAULT_PREFS_DOC_MEDIA_TYPE_VAL =
			DEFAULT_DOC_MEDIA_TYPE.toString();
	protected static ePrintSizeType DEFAULT_DOC_SIZE_TYPE = ePrintSizeType._Auto;
	protected static final String DEFAULT_PREFS_DOC_SIZE_TYPE_VAL =
			DEFAULT_DOC_SIZE_TYPE.toString();
	public static final String KEY_DOC_COLLATE_ONOFF = "doc_print_collate_onoff";
	/**
	 * Stored as text; getPrefsCollateOnOff parses it with Boolean.valueOf, which yields true only
	 * for "true" in any letter case, so here it gives true.
	 */
	protected static String DEFAULT_DOC_COLLATE_ONOFF = "true";
	protected static final String DEFAULT_PREFS_DOC_COLLATE_ONOFF_VAL =
			DEFAULT_DOC_COLLATE_ONOFF.toString();
	public static final String KEY_DOC_COLORSPACE_TYPE = "doc_print_colorspace_type";
	protected static eColorSpaceType DEFAULT_DOC_COLOR_SPACE_TYPE = eColorSpaceType.Color;
	protected static final String DEFAULT_PREFS_DOC_COLOR_SPACE_VAL =
			DEFAULT_DOC_COLOR_SPACE_TYPE.toString();
	public static final String KEY_DOC_DUPLEX_SIMPLEX = "doc_print_duplex_simplex";
	protected static eDuplexSimplex DEFAULT_DOC_DUPLEX_SIMPLEX = eDuplexSimplex.Simplex;
	protected static final String DEFAULT_PFEFS_DOC_DUPLEX_SIMPLEX_VAL =
			DEFAULT_DOC_DUPLEX_SIMPLEX.toString();
	public static final String KEY_DOC_NUP_TYPE = "doc_print_nup_type";
	protected static ePrintNUPType DEFAULT_DOC_NUP_TYPE = ePrintNUPType._1UP;
	protected static final String DEFAULT_PREFS_DOC_NUP_TYPE_VAL =
			DEFAULT_DOC_NUP_TYPE.toString();

	public static final String KEY_DOC_TRAY_TYPE = "doc_print_tray_type";
	protected static ePrintTrayType DEFAULT_DOC_TRAY_TYPE = ePrintTrayType.Auto;
	protected static final String DEFAULT_PREFS_DOC_TRAY_TYPE_VAL =
			DEFAULT_DOC_TRAY_TYPE.toString();
	protected static ePrintPaperType DEFAULT_DOC_PAPER_TYPE = ePrintPaperType.Plain;
	protected static final String DEFAULT_PREFS_DOC_PAPER_TYPE_VAL=
			DEFAULT_DOC_PAPER_TYPE.toString();

	public static final String KEY_DOC_PRINT_RANGE_TYPE = "doc_print_range_type";
	protected static ePrintRangeType DEFAULT_DOC_PRINT_RANGES_TYPE = ePrintRangeType._All;
	protected static final String DEFAULT_PREFS_DOC_PRINT_RANGE_TYPE_VAL = 
			DEFAULT_DOC_PRINT_RANGES_TYPE.toString();
	public static final String KEY_DOC_PRINT_RANGE_START = "doc_print_range_start";
	/**
	 * Range start and end both default to "1"; the range getters below parse them with
	 * Integer.valueOf, giving 1 each.
	 */
	protected static final String DEFAULT_PREFS_DOC_PRINT_RANGE_START_VAL = "1";
	public static final String KEY_DOC_PRINT_RANGE_END = "doc_print_range_end";
	protected static final String DEFAULT_PREFS_DOC_PRINT_RANGE_END_VAL = "1";

	public static final String KEY_DOC_KARIN_PAGE_COPIES = "doc_print_karin_page_copies";
	public static final String KEY_DOC_KARIN_MEDIA_TYPE = "doc_print_karin_media_type";
	/**
	 * Among the Karin keys, only the media type has a default of its own here.
	 */
	protected static ePrintMediaType DEFAULT_KARIN_DOC_MEDIA_TYPE = ePrintMediaType._A4;
	protected static final String DEFAULT_PREFS_KARIN_DOC_MEDIA_TYPE_VAL =
			DEFAULT_KARIN_DOC_MEDIA_TYPE.toString();
	public static final String KEY_DOC_KARIN_SIZE_TYPE = "doc_print_karin_size_type";
	public static final String KEY_DOC_KARIN_PAGE_ORIENTATION = "doc_print_karin_page_orientation";
	public static final String KEY_DOC_KARIN_COLLATE_ONOFF = "doc_print_karin_collate_onoff";
	public static final String KEY_DOC_KARIN_COLORSPACE_TYPE = "doc_print_karin_colorspace_type";
	public static final String KEY_DOC_KARIN_DUPLEX_SIMPLEX = "doc_print_karin_duplex_simplex";
	public static final String KEY_DOC_KARIN_NUP_TYPE = "doc_print_karin_nup_type";

	public static final String KEY_DOC_KARIN_TRAY_TYPE = "doc_print_karin_tray_type";
	public static final String KEY_DOC_KARIN_PAPER_TYPE = "doc_print_karin_paper_type";

	public static final String KEY_DOC_KARIN_PRINT_RANGE_TYPE = "doc_print_karin_range_type";
	public static final String KEY_DOC_KARIN_PRINT_RANGE_START = "doc_print_karin_range_start";
	public static final String KEY_DOC_KARIN_PRINT_RANGE_END = "doc_print_karin_range_end";


	public static final String KEY_CERTIFICATION_ONOFF = "certification_onoff";
	/**
	 * Fallback for getPrefsCertificationOnOffPrefsValue when the key has never been stored.
	 */
	protected static final Boolean DEFAULT_CERTIFICATION_ONOFF = false;
	public static final String KEY_CERTIFICATION_USERID = "certification_userid";
	public static final String KEY_CERTIFICATION_PASSWORD = "certification_password";
	public static final String KEY_CERTIFICATION_DOMAIN = "certification_domain";
	public static final String KEY_CERTIFICATION_ACCOUNTID = "certification_accoutid";
	public static final String KEY_CERTIFICATION_AUTHID = "certification_acip";
	public static final String KEY_CERTIFICATION_AUTHPASSWORD = "certification_acep";

	/**
	 * Fallback for getPrefsUiViewIsListPrefsValue, so a key that was never written reports list
	 * mode.
	 */
	protected static final Boolean DEFAULT_UI_VIEW_MODE_IS_LIST = true;
	

	/**
	 * The base getters up to the range end ignore context and return class defaults; for example,
	 * Integer.valueOf("1") makes this one return 1.
	 */
	public int getPrefsPrintPageCopies(Context context) {
		return Integer.valueOf(DEFAULT_PREFS_PAGE_COPIES_VAL);
	}

	public ePrintMediaType getPrefsDocPrintMediaType(Context context) {
		return DEFAULT_PREFS_MEDIA_TYPE;
	}

	public ePrintSizeType getPrefsPrintSizeType(Context context) {
		return DEFAULT_PREFS_SIZE_TYPE;
	}

	public ePageOrientation getPrintPageOrientation(Context context) {
		return DEFAULT_PAGE_ORIENTATION;
	}

	public eColorSpaceType getPrefsPrintColorSpaceType(Context context) {
		return DEFAULT_COLOR_SPACE_TYPE;
	}

	public eDuplexSimplex getPrefsDuplexSimplex(Context context) {
		return DEFAULT_DOC_DUPLEX_SIMPLEX;
	}

	public ePrintNUPType getPrefsPrintNUpType(Context context) {
		return DEFAULT_PREFS_NUP_TYPE;
	}

	public ePrintTrayType getPrefsPrintTrayType(Context context) {
		return DEFAULT_PREFS_TRAY_TYPE;
	}

	public ePrintPaperType getPrefsPrintPaperType(Context context) {
		return DEFAULT_PREFS_PAPER_TYPE;
	}

	public ePrintMediaType getPrefsPrintMediaType(Context context) {
		return DEFAULT_PREFS_MEDIA_TYPE;
	}

	public boolean getPrefsCollateOnOff(Context context) {
		return Boolean.valueOf(DEFAULT_DOC_COLLATE_ONOFF);
	}

	public ePrintRangeType getPrefsPrintRangeType(Context context) {
		return DEFAULT_DOC_PRINT_RANGES_TYPE;
	}

	public int getPrefsPrintRangeStart(Context context) {
		return Integer.valueOf(DEFAULT_PREFS_DOC_PRINT_RANGE_START_VAL);
	}

	public int getPrefsPrintRangeEnd(Context context) {
		return Integer.valueOf(DEFAULT_PREFS_DOC_PRINT_RANGE_END_VAL);
	}

	/**
	 * The certification getters read the app's default SharedPreferences, falling back to false
	 * for the switch and to an empty string for each text field when the key is absent.
	 */
	public boolean getPrefsCertificationOnOffPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(KEY_CERTIFICATION_ONOFF, DEFAULT_CERTIFICATION_ONOFF);
	}

	public String getPrefsCertificationUserIDPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CERTIFICATION_USERID, "");
	}

	public String getPrefsCertificationPasswordPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CERTIFICATION_PASSWORD, "");
	}

	public String getPrefsCertificationDomainPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CERTIFICATION_DOMAIN, "");
	}

	public String getPrefsCertificationAccountIDPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CERTIFICATION_ACCOUNTID, "");
	}

	public String getPrefsCertificationAuthIDPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CERTIFICATION_AUTHID, "");
	}

	public String getPrefsCertificationAuthPasswrdPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CERTIFICATION_AUTHPASSWORD, "");
	}

	public boolean getPrefsUiViewIsListPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(KEY_UI_VIEW_MODE_IS_LIST, DEFAULT_UI_VIEW_MODE_IS_LIST);
	}

	/**
	 * Walks only the direct children of the screen, so a ListPreference nested inside a category
	 * is not reached. Each ListPreference that is visited gets its entry values from
	 * getPrefsValues, looked up by its own key.
	 */
	public void setupPrefsValues(PreferenceScreen preferenceScreen) {
		for (int i=0;i<preferenceScreen.getPreferenceCount();i++) {
			Preference pref = preferenceScreen.getPreference(i);
			if (pref instanceof ListPreference) {
				((ListPreference) pref).setEntryValues(getPrefsValues(pref.getKey()));
			}
		}
	}

	/**
	 * Returns null in this class; both setupPrefsValues and getEntry treat the returned array as
	 * the stored values for the key, in display order.
	 */
	protected String[] getPrefsValues(String key) {
		return null;
	}
	/**
	 * Does nothing in this class.
	 */
	public void setupCheckingConsistency(PreferenceFragment pref, PrintJob job) {
	}

	/**
	 * Uses toString rather than name, matching how the _VAL defaults are built; an empty input
	 * gives an empty array of the same length.
	 */
	protected String[] enumNameArray(Enum<?>[] val) {
		String[] ret = new String[val.length];
		for (int i=0;i<val.length; i++) {
			ret[i] = val[i].toString();
		}
		return ret;
	}

	/**
	 * Finds the position of value.toString() in getPrefsValues(k) and returns the label at that
	 * index of the string-array resource, so both arrays must list choices in the same order.
	 * Example: values [X, Y, Z] with value Y match at index 1, and the method returns the
	 * resource's second string. Returns null when no value matches.
	 */
	protected String getEntry(String k, Enum<?> value, int resId, Context context) {
		String v = value.toString();
		String[] vc = getPrefsValues(k);
		Resources res = context.getResources();
		int resID = resId;
		// When PrintUtilApp.isKarin() is true, media-type labels come from list_media_type_karin
		// instead, so the values for the media key must line up with that array.
		if (resID == R.array.list_media_type && PrintUtilApp.isKarin()) {
			resID = R.array.list_media_type_karin;
		}
		String[] ec = res.getStringArray(resID);
		int i = 0;
		for (String x : vc) {
			if (x.equals(v)) {
				return ec[i];
			}
			i++;
		}
		return null;
	}

	/**
	 * One listener instance serves all three copies fields, and min is captured by the anonymous
	 * class and passed to checkPageCopiesValid on every change. findPreference returns null for a
	 * key absent from the current screen, so such fields are skipped and the same call works for
	 * image, document and Karin screens.
	 */
	public void setupCheckingNumOfPageCopies(PreferenceFragment listener, int min, Context context) {
		Preference.OnPreferenceChangeListener prefsLis =
				new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkPageCopiesValid(preference, newValue, min, context);
			}
		};
		// The fragment's preference screen must already be built, since the copies fields are
		// looked up on it.
		PreferenceScreen root = listener.getPreferenceScreen();
		Preference prefImage  = root.findPreference(KEY_PAGE_COPIES);
		Preference prefDoc  = root.findPreference(KEY_DOC_PAGE_COPIES);
		Preference prefKarin = root.findPreference(KEY_DOC_KARIN_PAGE_COPIES);
		if (prefImage != null) {
			prefImage.setOnPreferenceChangeListener(prefsLis);
		}
		if (prefDoc != null) {
			prefDoc.setOnPreferenceChangeListener(prefsLis);
		}
		if (prefKarin != null) {
			prefKarin.setOnPreferenceChangeListener(prefsLis);
		}
	}

	// Accepts copies from 1 up to the given limit; otherwise shows an error dialog.
	private boolean checkPageCopiesValid(Preference preference,
			Object newValue, int min, Context context) {

		Log.i(TAG, (String)newValue);
		// Text that is empty or not an integer, such as "2a", makes parseInt throw
		// NumberFormatException and is rejected as invalid. Despite its name, min is the upper
		// bound: with min 999, "1" to "999" pass and "0" or "1000" fail.
		int copies = 0;
		try {
			copies = Integer.parseInt((String)newValue);
		} catch (NumberFormatException e) {
			copies = 0;
		}
		if (copies >= 1 && copies <= min) {
			return true;
		} else {
			// err_did_invalid is used as a format string, with the page_copies label as its
			// argument.
			String format = context.getString(R.string.err_did_invalid);
			String did = context.getString(R.string.page_copies);
			// The dialog is built on the context passed in; its OK button has no listener and
			// simply dismisses it.
			new AlertDialog.Builder(context)
				.setTitle(R.string.err_title)
				.setMessage(String.format(format, did))
				.setPositiveButton(R.string.ok, null)
				.show();
			// Returning false from onPreferenceChange makes the preference framework discard the
			// new value, so the previously stored copies value stays.
			return false;
		}
	}

}
