/*
 * Supplies document print settings by reading strings from the app's default shared preferences
 * under keys that start with "doc_print_karin_", and turning them into the enum or integer values
 * that the parent model's methods return. Each enum getter pairs a reader for the raw string with
 * a parser that calls valueOf and keeps a fixed default when the string names no constant. Integer
 * getters fall back to 1 when parsing fails. getPrefsValues gives the parent the allowed value
 * names for five list keys. setupCheckingConsistency attaches one change listener to the media
 * type, tray and duplex preferences; it rejects, with an error dialog, any change that would pair
 * media type _Hagaki with duplex printing or with the Auto tray.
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
import jp.co.beltelio.prt.PrintUtil.Printing.ePageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintMediaType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintNUPType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintPaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintRangeType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintSizeType;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintTrayType;

public class PreferenceModelForKarinDoc extends PreferenceModelForImage
{
    private static String TAG = "PrintUtil.PreferenceModelForKarinDoc";
    /**
     * Names of only the media types from ePrintMediaType.valuesForKarinDoc(), built once per
     * instance by the inherited enumNameArray; getPrefsValues returns this array for the
     * media-type key.
     */
    private final String[] VALUES_DOC_MEDIA_TYPE = enumNameArray(ePrintMediaType.valuesForKarinDoc());

    /**
     * These arrays, like the media list, hold the name of every constant in their enum, and each
     * backs its matching key in getPrefsValues.
     */
    private final String[] VALUES_DOC_COLORSPACE_TYPE = enumNameArray(eColorSpaceType.values());
    private final String[] VALUES_DOC_NUP_TYPE = enumNameArray(ePrintNUPType.values());
    private final String[] VALUES_DOC_PRINT_RANGE_TYPE = enumNameArray(ePrintRangeType.values());
    private final String[] VALUES_DOC_COLLATE_ONOFF = enumNameArray(eColate.values());

    /*
    * page-copies
    */
    @Override
    public int getPrefsPrintPageCopies(Context context)
    {
        String v = getPrefsPrintPageCopiesPrefsValue(context);
        // Falls back to the default of one copy if the stored string is not an integer.
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    public String getPrefsPrintPageCopiesPrefsValue(Context context)
    {
        // The value is stored as a string, so a missing key yields "1", which
        // getPrefsPrintPageCopies parses to one copy.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_page_copies", "1");
    }

    @Override
    public ePrintMediaType getPrefsPrintMediaType(Context context)
    {
        // Reads the raw string and hands it to the private String overload, which maps any name
        // that matches no constant to DEFAULT_DOC_MEDIA_TYPE.
        return getPrefsPrintMediaType(getPrefsDocPrintMediaTypePrefsValue(context));
    }

    private String getPrefsDocPrintMediaTypePrefsValue(Context context)
    {
        // When the key is absent, the fallback string is DEFAULT_PREFS_KARIN_DOC_MEDIA_TYPE_VAL;
        // this is separate from the enum default that the parser below uses when valueOf fails.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_media_type", DEFAULT_PREFS_KARIN_DOC_MEDIA_TYPE_VAL);
    }

    private ePrintMediaType getPrefsPrintMediaType(String v)
    {
        // Starting from the default means a failed valueOf leaves the default in place. Catching
        // Throwable covers both a stored name with no matching constant (IllegalArgumentException)
        // and a null string (NullPointerException).
        ePrintMediaType t = DEFAULT_DOC_MEDIA_TYPE;
        try {
            t = ePrintMediaType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }

    @Override
    public eColorSpaceType getPrefsPrintColorSpaceType(Context context)
    {
        String v = getPrefsPrintColorSpaceTypePrefsValue(context);
        // Same pattern as the media parser. An unrecognised stored color space name yields
        // DEFAULT_COLOR_SPACE_TYPE instead of an exception.
        eColorSpaceType t = DEFAULT_COLOR_SPACE_TYPE;
        try {
            t = eColorSpaceType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }

    private String getPrefsPrintColorSpaceTypePrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_colorspace_type", DEFAULT_PREFS_COLOR_SPACE_VAL);
    }
    @Override
    public ePrintNUPType getPrefsPrintNUpType(Context context)
    {
        // Splits reading from parsing so that the public String overload below can also be called
        // with a value that did not come from preferences.
        return getPrefsPrintNUpType(getPrefsPrintNUpTypePrefsValue(context));
    }
    private String getPrefsPrintNUpTypePrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_nup_type", DEFAULT_PREFS_NUP_TYPE_VAL);
    }

    //num-of-pageset
    /*
    * num-of-pageset(Preferences Value)
    * @param list_doc_nupの値
    * @return : num-of-pageset リソース値
    */
    public ePrintNUPType getPrefsPrintNUpType(String v)
    {
        // Public, so a raw list value can be parsed directly; an unknown name gives
        // DEFAULT_PREFS_NUP_TYPE.
        ePrintNUPType t = DEFAULT_PREFS_NUP_TYPE;
        try {
            t = ePrintNUPType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }
    /*
    * print-pages
    * @return : print-pages リソース値
    */
    @Override
    public ePrintRangeType getPrefsPrintRangeType(Context context)
    {
        // Reads the stored range type and parses it through the public overload, which falls back
        // to DEFAULT_DOC_PRINT_RANGES_TYPE.
        return getPrefsPrintRangeType(getPrefsPrintRangeTypePrefsValue(context));
    }
    public ePrintRangeType getPrefsPrintRangeType(String v)
    {
        ePrintRangeType t = DEFAULT_DOC_PRINT_RANGES_TYPE;
        try {
            t = ePrintRangeType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }

    private String getPrefsPrintRangeTypePrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_range_type", DEFAULT_PREFS_DOC_PRINT_RANGE_TYPE_VAL);
    }

    /*
    * print-from
    * @return : print-pages-start リソース値
    */
    @Override
    public int getPrefsPrintRangeStart(Context context)
    {
        // A missing key yields "1", and any non-numeric string also yields 1, so an unset range
        // runs from page 1 to page 1. Start and end are not compared with each other here.
        String v  = getPrefsPrintRangeStartPrefsValue(context);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
    private String getPrefsPrintRangeStartPrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_range_start", "1");
    }

    /*
    * print-to
    * @return : print-pages-end リソース値
    */
    @Override
    public int getPrefsPrintRangeEnd(Context context){
        // Same parsing and fallback as the range start, under its own key
        // "doc_print_karin_range_end".
        String v  = getPrefsPrintRangeEndPrefsValue(context);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
    private String getPrefsPrintRangeEndPrefsValue(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_range_end", "1");
    }

    @Override
    public ePrintSizeType getPrefsPrintSizeType(Context context)
    {
        return getPrefsPrintSizeType(getPrefsPrintSizeTypePrefsValue(context));
    }
    private String getPrefsPrintSizeTypePrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_size_type", DEFAULT_PREFS_SIZE_TYPE_VAL);
    }
    private ePrintSizeType getPrefsPrintSizeType(String v)
    {
        // An unrecognised stored size name leaves DEFAULT_PREFS_SIZE_TYPE.
        ePrintSizeType t = DEFAULT_PREFS_SIZE_TYPE;
        try {
            t = ePrintSizeType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }


	/*
	 *  sides
	 */
    @Override
    public eDuplexSimplex getPrefsDuplexSimplex(Context context){
        // Overrides the parent's duplex getters, so any parent code that calls them reads this
        // class's key. isValidMediaTypeAndDuplex also uses this getter for the current duplex
        // value.
        return getPrefsDuplexSimplex(getPrefsDuplexSimplexPrefsValue(context));
    }
    @Override
    public eDuplexSimplex getPrefsDuplexSimplex(String v)
    {
        // An unrecognised stored duplex name leaves DEFAULT_DUPLEX_SIMPLEX.
        eDuplexSimplex t = DEFAULT_DUPLEX_SIMPLEX;
        try {
            t = eDuplexSimplex.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }
    @Override
    public String getPrefsDuplexSimplexPrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("doc_print_karin_duplex_simplex", DEFAULT_DUPLEX_SIMPLEX_VAL);
    }

    @Override
    public ePageOrientation getPrintPageOrientation(Context context)
    {
        String v = getPrintPageOrientationPrefsValue(context);
        // An unrecognised stored orientation name leaves DEFAULT_PAGE_ORIENTATION.
        ePageOrientation t = DEFAULT_PAGE_ORIENTATION;
        try {
            t = ePageOrientation.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }

    @Override
    public String getPrintPageOrientationPrefsValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_page_orientation",
                                        DEFAULT_PAGE_ORIENTATION_VAL);
    }

    /*
    * media-col
    * @return : media-col リソース値
    */
    @Override
    public ePrintPaperType getPrefsPrintPaperType(Context context){
        String v  = getPrefsPrintPaperTypePrefsValue(context);
        // An unrecognised stored paper name leaves DEFAULT_PREFS_PAPER_TYPE.
        ePrintPaperType t = DEFAULT_PREFS_PAPER_TYPE;
        try {
            t = ePrintPaperType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }
    private String getPrefsPrintPaperTypePrefsValue(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_paper_type", DEFAULT_PREFS_PAPER_TYPE_VAL);
    }

    /*
    * 給紙段(アプリ用)
    */
    @Override
    public ePrintTrayType getPrefsPrintTrayType(Context context){
        // isValidMediaTypeAndTray reads the current tray through this method when a key other than
        // the tray key changes.
        return getPrefsPrintTrayType(getPrefsPrintTrayTypePrefsValue(context));
    }
    private ePrintTrayType getPrefsPrintTrayType(String v){
        // An unrecognised stored tray name leaves DEFAULT_PREFS_TRAY_TYPE.
        ePrintTrayType t = DEFAULT_PREFS_TRAY_TYPE;
        try {
            t = ePrintTrayType.valueOf(v);
        } catch (Throwable ignore) {
        }
        return t;
    }
    @Override
    public String getPrefsPrintTrayTypePrefsValue(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("doc_print_karin_tray_type", DEFAULT_PREFS_TRAY_TYPE_VAL);
    }
    /*
    * collate
    */
    @Override
    public boolean getPrefsCollateOnOff(Context context)
    {
        String v = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "doc_print_karin_collate_onoff", DEFAULT_PREFS_DOC_COLLATE_ONOFF_VAL);
        // Only a stored string equal to eColate.On.toString() turns collation on; any other string
        // means off.
        return v.equals(eColate.On.toString());
    }
    @Override
    protected String[] getPrefsValues(String key)
    {
        // Returns the allowed names for exactly five keys. Every other key, including the tray,
        // duplex, size and paper keys, gets null.
        return key.equals("doc_print_karin_range_type") ? VALUES_DOC_PRINT_RANGE_TYPE
                : key.equals("doc_print_karin_collate_onoff") ? VALUES_DOC_COLLATE_ONOFF
                : key.equals("doc_print_karin_colorspace_type") ? VALUES_DOC_COLORSPACE_TYPE
                : key.equals("doc_print_karin_media_type") ? VALUES_DOC_MEDIA_TYPE
                : key.equals("doc_print_karin_nup_type") ? VALUES_DOC_NUP_TYPE
                : null;
    }

	@Override
	public void setupCheckingConsistency(final PreferenceFragment preferenceFragment, final PrintJob job) {
	    // One listener is shared by all three preferences. Because of &&, the tray check runs only
	    // after the duplex check passes, so a single change shows at most one dialog. Returning
	    // false tells the preference framework to discard the new value.
	    Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue)
	        {
	            return isValidMediaTypeAndDuplex(preference, newValue, preferenceFragment.getActivity()) &&
	                    isValidMediaTypeAndTray(preference, newValue, preferenceFragment.getActivity());
	        }
	    };
	    String[] keys = {"doc_print_media_type", "doc_print_tray_type", "doc_print_duplex_simplex"};
	    PreferenceScreen prefs = preferenceFragment.getPreferenceScreen();
	    Preference pref;
	    for (String key : keys) {
	        // A key with no preference on the current screen is skipped by the null check and gets
	        // no listener.
	        if ((pref = prefs.findPreference(key)) != null)
	            pref.setOnPreferenceChangeListener(listener);
	    }
	}

	/**
	 * ハガキと両面印刷の組み合わせをチェックし、不正ならエラーダイアログを表示
	 * @param preference
	 * @return : 有効な組み合わせならtrue
	 */
	private boolean isValidMediaTypeAndDuplex(final Preference preference, Object newValue, Context context)
	{
	    // Starts from the stored values read through the getters, then replaces whichever value is
	    // being edited with newValue, since the listener runs before the new value is saved.
	    // messageID records which side changed: 1 for media type, 2 for duplex, 0 for any other
	    // key.
	    ePrintMediaType mediaTypeValue = getPrefsPrintMediaType(context);
	    eDuplexSimplex duplexSimplexValue = getPrefsDuplexSimplex(context);
	    int messageID = 0;//0:なし,1:MediaType,2:両面
	    if(preference.getKey().equals("doc_print_media_type")){
	        messageID = 1;
	        mediaTypeValue = ePrintMediaType.valueOf(newValue.toString());
	    }else if(preference.getKey().equals("doc_print_duplex_simplex")){
	        messageID = 2;
	        duplexSimplexValue = eDuplexSimplex.valueOf(newValue.toString());
	    }
	    String message;
	    boolean result = true;
	    //restricted ==> Hagaki & Duplex
	    if(mediaTypeValue == ePrintMediaType._Hagaki){
	        // Example: stored duplex is Duplex_LongEdge and the user picks _Hagaki. messageID is
	        // 1, so the duplex label is the item left unchanged and the media label the item being
	        // changed. Both labels fill err_valid_noChange, a dialog shows, and false is returned.
	        // Any other eDuplexSimplex constant passes.
	        if(duplexSimplexValue == eDuplexSimplex.Duplex_LongEdge || duplexSimplexValue == eDuplexSimplex.Duplex_ShortEdge){
	            String title = context.getString(R.string.err_title);
	            String noChangeItem = null;
	            String formatItem = null;
	            switch (messageID) {
                case 1:
                    // Labels come from getEntry with the key, the enum value and the matching
                    // string-array resource, so the dialog shows display text instead of enum
                    // names.
                    noChangeItem = getEntry("doc_print_duplex_simplex", duplexSimplexValue, R.array.list_doc_duplex_simplex, context);
                    formatItem = getEntry("doc_print_media_type", mediaTypeValue, R.array.list_doc_media_type, context);
                    break;
                case 2:
                    noChangeItem = getEntry("doc_print_media_type", mediaTypeValue, R.array.list_doc_media_type, context);
                    formatItem = getEntry("doc_print_duplex_simplex", duplexSimplexValue, R.array.list_doc_duplex_simplex, context);
                    break;
                }
	            String formatString = context.getString(R.string.err_valid_noChange);
	            message = String.format(formatString, noChangeItem, formatItem);
	            // The dialog is built on the activity passed in as context. Its OK button has a
	            // null listener, so it only dismisses.
	            new AlertDialog.Builder(context)
	                .setTitle(title)
	                .setMessage(message)
	                .setPositiveButton(R.string.ok, null )
	                .show();
	            result = false;
	        }
	    }
	    return result;
	}

	/**
     * ハガキと給紙段Autoの組み合わせをチェックし、不正ならエラーダイアログを表示
     * @param preference
     * @return : 有効な組み合わせならtrue
     */
	private boolean isValidMediaTypeAndTray(Preference preference, Object newValue, Context context)
    {
        // Same override pattern as the duplex check. Here messageID 2 means the tray preference is
        // the one changing.
        ePrintMediaType mediaTypeValue = getPrefsPrintMediaType(context);
        ePrintTrayType trayTypeValue = getPrefsPrintTrayType(context);
        int messageID = 0;//0:なし,1:MediaType,2:給紙段
        if(preference.getKey().equals("doc_print_media_type")){
            messageID = 1;
            mediaTypeValue = ePrintMediaType.valueOf(newValue.toString());
        }else if(preference.getKey().equals("doc_print_tray_type")){
            messageID = 2;
            trayTypeValue = ePrintTrayType.valueOf(newValue.toString());
        }
        String message;
        boolean result = true;
        //restricted ==> Hagaki & Auto
        if(mediaTypeValue == ePrintMediaType._Hagaki){
            // Only the Auto tray conflicts with _Hagaki. Example: stored media is _Hagaki and the
            // user selects Auto. messageID is 2, so the media label stays the unchanged item, and
            // the tray becomes the changed item.
            if(trayTypeValue == ePrintTrayType.Auto){
                String title = context.getString(R.string.err_title);
                String noChangeItem = null;
                String formatItem = null;
                switch (messageID) {
                case 1:
                    // The tray entry is prefixed with the R.string.tray_type label and a colon
                    // through "%1$s:%2$s", whereas the duplex check passes its entries without a
                    // prefix.
                    noChangeItem = String.format("%1$s:%2$s",context.getString(R.string.tray_type), getEntry("doc_print_tray_type", trayTypeValue, R.array.list_tray_type, context));
                    formatItem = getEntry("doc_print_media_type", mediaTypeValue, R.array.list_doc_media_type, context);
                    break;
                case 2:
                    noChangeItem = getEntry("doc_print_media_type", mediaTypeValue, R.array.list_doc_media_type, context);
                    formatItem = String.format("%1$s:%2$s",context.getString(R.string.tray_type), getEntry("doc_print_tray_type", trayTypeValue, R.array.list_tray_type, context));
                    break;
                }
                String formatString = context.getString(R.string.err_valid_noChange);
                message = String.format(formatString, noChangeItem, formatItem);
                new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null )
                    .show();
                result = false;
            }
        }
        return result;
    }

}
