/*
 * Reads document-printing settings from the app's default SharedPreferences and converts the
 * stored strings into enum values, ints and a boolean. Each enum setting has a raw-string reader
 * keyed by a "doc_print_*" key and a converter that falls back to a default constant when the
 * string is not a valid constant name. getPrefsValues gives the base model the accepted strings
 * for each enum-backed key. setupCheckingConsistency attaches one change listener to the media,
 * tray and duplex preferences, so that a change pairing _Hagaki media with a duplex mode or with
 * the Auto tray is refused and an alert dialog is shown.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob;
import jp.co.beltelio.prt.PrintUtil.Printing.eColate;
import jp.co.beltelio.prt.PrintUtil.Printing.eColorSpaceType;
import jp.co.beltelio.prt.PrintUtil.Printing.eDuplexSimplex;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintMediaType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintNUPType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintRangeType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintTrayType;

public class PreferenceModelForDoc extends PreferenceModel {

	private static String TAG = "PrintUtil.MyPreferenceModel";

    /**
     * Each array is built once per instance from the enum set shown and is handed out by
     * getPrefsValues as is, so callers share the same array object.
     */
    private final String[] VALUES_DOC_MEDIA_TYPE = enumNameArray(ePrintMediaType.valuesForDoc());
    private final String[] VALUES_DOC_COLORSPACE_TYPE = enumNameArray(eColorSpaceType.values());
    private final String[] VALUES_DOC_DUPLEX_SIMPLEX = enumNameArray(eDuplexSimplex.valuesForDoc());
    private final String[] VALUES_DOC_NUP_TYPE = enumNameArray(ePrintNUPType.values());
    private final String[] VALUES_DOC_TRAY_TYPE = enumNameArray(ePrintTrayType.values());
    private final String[] VALUES_DOC_PRINT_RANGE_TYPE = enumNameArray(ePrintRangeType.values());
    private final String[] VALUES_DOC_COLLATE_ONOFF = enumNameArray(eColate.values());

	/**
	 * An absent key yields 1 through the "1" default; a stored string that is not a decimal int
	 * makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	public int getPrefsPrintPageCopies(Context context) {
        String value = getPrefsPrintPageCopiesPrefsValue(context);
		return Integer.parseInt(value);
	}

	public String getPrefsPrintPageCopiesPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_page_copies", "1");
	}

	public ePrintMediaType getPrefsPrintMediaType(Context context) {
        return getPrefsPrintMediaType(getPrefsDocPrintMediaTypePrefsValue(context));
	}

    private String getPrefsDocPrintMediaTypePrefsValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_media_type", DEFAULT_PREFS_DOC_MEDIA_TYPE_VAL);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null; catching Throwable maps both to DEFAULT_DOC_MEDIA_TYPE. For example, a stored
     * "Foo" returns the default instead of failing. The other enum converters in this class follow
     * the same pattern with their own defaults.
     */
    private ePrintMediaType getPrefsPrintMediaType(String prefsValue) {
        ePrintMediaType value;
        try{
            value = ePrintMediaType.valueOf(prefsValue);
        }
        catch(Throwable th){
            //error
            value = DEFAULT_DOC_MEDIA_TYPE;
        }
        return value;
    }

	/**
	 * This setting has no separate String overload, so the parse-with-fallback step is inlined; an
	 * unparseable value yields DEFAULT_COLOR_SPACE_TYPE.
	 */
	public eColorSpaceType getPrefsPrintColorSpaceType(Context context) {
        eColorSpaceType value;
        String strVal = getPrefsPrintColorSpaceTypePrefsValue(context);
        try{
            value = eColorSpaceType.valueOf(strVal);
        }
        catch(Throwable th){
            //error
            value = DEFAULT_COLOR_SPACE_TYPE;
        }
        return value;
	}

    private String getPrefsPrintColorSpaceTypePrefsValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_colorspace_type", DEFAULT_PREFS_COLOR_SPACE_VAL);
    }

    public eDuplexSimplex getPrefsDuplexSimplex(Context context) {
        return getPrefsDuplexSimplex(getPrefsDuplexSimplexPrefsValue(context));
    }

    /**
     * This is public so that a value that is not yet stored can be converted, such as one taken
     * from a preference or a print job.
     */
    public eDuplexSimplex getPrefsDuplexSimplex(String prefsDuplexSimplexVal) {
        eDuplexSimplex value;
        try{
            value = eDuplexSimplex.valueOf(prefsDuplexSimplexVal);
        }
        catch(Throwable th){
            //error
            value = DEFAULT_DUPLEX_SIMPLEX;
        }
        return value;
    }

    public String getPrefsDuplexSimplexPrefsValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_duplex_simplex", DEFAULT_DUPLEX_SIMPLEX_VAL);
    }

	public ePrintNUPType getPrefsPrintNUpType(Context context) {
        return getPrefsPrintNUpType(getPrefsPrintNUpTypePrefsValue(context));
	}

	private String getPrefsPrintNUpTypePrefsValue(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_nup_type", DEFAULT_PREFS_NUP_TYPE_VAL);
	}

    public ePrintNUPType getPrefsPrintNUpType(String prefsPrintNUpTypeVal) {
        ePrintNUPType value;
        try{
            value = ePrintNUPType.valueOf(prefsPrintNUpTypeVal);
        }
        catch(Throwable th){
            //error
            value = DEFAULT_PREFS_NUP_TYPE;
        }
        return value;
    }


    public ePrintTrayType getPrefsPrintTrayType(Context context) {
        return getPrefsPrintTrayType(getPrefsPrintTrayTypePrefsValue(context));
    }

    private ePrintTrayType getPrefsPrintTrayType(String prefsPrintTrayTypeVal) {
        ePrintTrayType value;
        try{
            value = ePrintTrayType.valueOf(prefsPrintTrayTypeVal);
        }
        catch(Throwable th){
            //error
            value = DEFAULT_PREFS_TRAY_TYPE;
        }
        return value;
    }

	public String getPrefsPrintTrayTypePrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_tray_type", DEFAULT_PREFS_TRAY_TYPE_VAL);
	}

    public ePrintRangeType getPrefsPrintRangeType(Context context) {
        return getPrefsPrintRangeType(getPrefsPrintRangeTypePrefsValue(context));
    }

    /**
     * An unknown or null name yields DEFAULT_DOC_PRINT_RANGES_TYPE rather than an exception.
     */
    public ePrintRangeType getPrefsPrintRangeType(String prfsPrintRangeTypeVal) {
        ePrintRangeType value;
        try{
            value = ePrintRangeType.valueOf(prfsPrintRangeTypeVal);
        }
        catch(Throwable th){
            //error
            value = DEFAULT_DOC_PRINT_RANGES_TYPE;

        }
        return value;
    }

	private String getPrefsPrintRangeTypePrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_range_type", DEFAULT_PREFS_DOC_PRINT_RANGE_TYPE_VAL);
	}

	/**
	 * The start and end pages are parsed independently, and nothing here checks that start is no
	 * greater than end. Both default to "1" and throw NumberFormatException on non-numeric text.
	 */
	public int getPrefsPrintRangeStart(Context context) {
        String strRangeStartVal = getPrefsPrintRangeStartPrefsValue(context);
		return Integer.parseInt(strRangeStartVal);
	}

	private String getPrefsPrintRangeStartPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_range_start", "1");
	}

	public int getPrefsPrintRangeEnd(Context context) {
        String strRangeEndVal = getPrefsPrintRangeEndPrefsValue(context);
		return Integer.parseInt(strRangeEndVal);
	}

	private String getPrefsPrintRangeEndPrefsValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_range_end", "1");
	}

	/**
	 * The result is true only when the stored string equals the name of eColate.On; any other
	 * text, including an invalid one, gives false without an error.
	 */
	public boolean getPrefsCollateOnOff(Context context){
		String strVal = PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_collate_onoff", DEFAULT_PREFS_DOC_COLLATE_ONOFF_VAL);
		return strVal.equals(eColate.On.toString());
	}


	@Override
	protected String[] getPrefsValues(String prefsKey) {
		String[] values = null;
		if(prefsKey.equals("doc_print_range_type")) values = VALUES_DOC_PRINT_RANGE_TYPE;
		else if(prefsKey.equals("doc_print_collate_onoff")) values = VALUES_DOC_COLLATE_ONOFF;
		else if(prefsKey.equals("doc_print_colorspace_type")) values = VALUES_DOC_COLORSPACE_TYPE;
		else if(prefsKey.equals("doc_print_duplex_simplex")) values = VALUES_DOC_DUPLEX_SIMPLEX;
		else if(prefsKey.equals("doc_print_media_type")) values = VALUES_DOC_MEDIA_TYPE;
		else if(prefsKey.equals("doc_print_nup_type")) values = VALUES_DOC_NUP_TYPE;
		else if(prefsKey.equals("doc_print_tray_type")) values = VALUES_DOC_TRAY_TYPE;

		return values;
	}

	@Override
	public void setupCheckingConsistency(final PreferenceFragment preferenceFragment, PrintJob printJob) {
		Preference.OnPreferenceChangeListener onMediaIsHagakiListener = new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// && short-circuits, so once the duplex check has failed and shown its dialog, the
				// tray check is not run, and at most one alert is shown per change.
				return isValidMediaTypeAndDuplex(preference, newValue, preferenceFragment.getActivity()) &&
						isValidMediaTypeAndTray(preference, newValue, preferenceFragment.getActivity());
			}
		};
		String[] prefKeys = {"doc_print_media_type", "doc_print_tray_type", "doc_print_duplex_simplex"};
		PreferenceScreen preferenceScreen = preferenceFragment.getPreferenceScreen();
		for(String key : prefKeys){
			Preference preference = preferenceScreen.findPreference(key);
			if(preference != null){
				preference.setOnPreferenceChangeListener(onMediaIsHagakiListener);
			}
		}
	}
	

	/**
	 * The listener runs before the new value is saved, so the stored media and duplex are read
	 * first and the one being edited is replaced by newValue. newValue must be an exact constant
	 * name, because the unguarded valueOf throws otherwise. Example: stored media _Hagaki, and the
	 * user picks Duplex_LongEdge, so targetDuplex is overridden, messageID becomes 2, the
	 * condition holds, a dialog is shown and false is returned.
	 */
	private boolean isValidMediaTypeAndDuplex(Preference preference, Object newValue, Context context){
		ePrintMediaType targetMedia = getPrefsPrintMediaType(context);
		eDuplexSimplex targetDuplex = getPrefsDuplexSimplex(context);
		int messageID = 0; //0:変化させると不都合が生じる項目なし, 1:媒体種類 2:片面/両面
		if(preference.getKey().equals("doc_print_media_type")){
			targetMedia = ePrintMediaType.valueOf(newValue.toString());
			messageID = 1;
		}
		else if(preference.getKey().equals("doc_print_duplex_simplex")){
			targetDuplex = eDuplexSimplex.valueOf(newValue.toString());
			messageID = 2;
		}
		boolean resultFlg = true;
		if(targetMedia == ePrintMediaType._Hagaki && 
				(targetDuplex == eDuplexSimplex.Duplex_LongEdge ||
				 targetDuplex == eDuplexSimplex.Duplex_ShortEdge)){
			String title = context.getString(R.string.err_title);
			String messageFormat = context.getString(R.string.err_valid_noChange);
			String message = null;
			// The format's first argument is the already-stored setting that blocks the change and
			// the second is the value being chosen, which is why cases 1 and 2 swap their
			// arguments. Case 0 arises when this check runs for the tray key while the stored
			// media and duplex already conflict.
			switch(messageID){
			case 1:
				message = String.format(messageFormat, 
					getEntry("doc_print_duplex_simplex", targetDuplex, R.array.list_doc_duplex_simplex, context),
					getEntry("doc_print_media_type", targetMedia, R.array.list_doc_media_type, context));
				break;
			case 2:
				message = String.format(messageFormat, 
						getEntry("doc_print_media_type", targetMedia, R.array.list_doc_media_type, context),
						getEntry("doc_print_duplex_simplex", targetDuplex, R.array.list_doc_duplex_simplex, context));
				break;
			default:
				message = String.format(messageFormat, null, null);
				break;
			}
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.ok, null)
					.show();
			resultFlg = false;
		}
		return resultFlg;
	}

	/**
	 * This mirrors the duplex check, but the blocking combination is _Hagaki media with the Auto
	 * tray, and the edited key that is overridden is either the media or the tray.
	 */
	private boolean isValidMediaTypeAndTray(Preference preference, Object newValue, Context context){

		ePrintMediaType targetMedia = getPrefsPrintMediaType(context);
		ePrintTrayType targetTray = getPrefsPrintTrayType(context);
		int messageID = 0; //0:変化させると不都合が生じる項目なし, 1:媒体種類 2:トレイ
		if(preference.getKey().equals("doc_print_media_type")){
			targetMedia = ePrintMediaType.valueOf(newValue.toString());
			messageID = 1;
		}
		else if(preference.getKey().equals("doc_print_tray_type")){
			targetTray = ePrintTrayType.valueOf(newValue.toString());
			messageID = 2;
		}
		boolean resultFlg = true;
		if(targetMedia == ePrintMediaType._Hagaki && 
				(targetTray == ePrintTrayType.Auto)){
			String title = context.getString(R.string.err_title);
			String messageFormat = context.getString(R.string.err_valid_noChange);
			String message = null;
			switch(messageID){
			case 1:
				message = String.format(messageFormat, 
					String.format("%1$s:%2$s",context.getString(R.string.tray_type), getEntry("doc_print_tray_type", targetTray, R.array.list_tray_type, context)),
					getEntry("doc_print_media_type", targetMedia, R.array.list_doc_media_type, context));
				break;
			case 2:
				message = String.format(messageFormat, 
						getEntry("doc_print_media_type", targetMedia, R.array.list_doc_media_type, context),
						String.format("%1$s:%2$s",context.getString(R.string.tray_type), getEntry("doc_print_tray_type", targetTray, R.array.list_tray_type, context)));
				break;
			default:
				message = String.format(messageFormat, null, null);
				break;
			}
			// The dialog is only informational: its OK button has no listener, and the change is
			// refused by the false return value, not by the dialog.
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.ok, null)
					.show();
			resultFlg = false;
		}
		return resultFlg;

	}
	
	
	
}
