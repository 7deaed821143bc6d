/*
 * Holds one sheet's print settings (enabled flag, scaling, orientation, paper size, page count)
 * and provides static helpers that work on a List of these objects. Lists come in through parse
 * from a JSON array of object strings and go out through toJSONArray or the XML writer, using the
 * same key names both ways. The set…ToAllSheets helpers clone the list first and change only the
 * copies, while the isSame… and get… helpers only read the list. The supported paper size list and
 * the default paper size live in static fields shared by every instance, and until setPageSizeList
 * is called isSupportedPaperSize treats every size as unsupported.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1シートのプリンタ設定情報を保持するクラス
 */
public class ExcelPrinterSetting implements Cloneable
{
    /**
     * Line separator appended after every element the XML writers emit.
     */
    private static final String TOXML_CRLF = "\n";

    // スケーリング指定
    public static int SCALING_MODE_PERCENT = 0;
    /**
     * ScalingMode values checked by the isSameExcelScaling… helpers: percent mode goes with
     * ScalingRanges, pages mode goes with ScalingPageX and ScalingPageY.
     */
    public static int SCALING_MODE_PAGES = 1;
    // 最大ページ数
    public static final int MAX_PAGES = 32767;

	// 変換しない
	public static final int NO_SCALING_PERCENT = 100;

	/**
	 * Returned by isSupportedPaperSize when the ID is in the supported list; any other result is
	 * the default paper size.
	 */
	public static final int PAPER_SIZE_SUPPORTED = -1;

    // 定義に使う値
    public static int RC_UNKNOWN = -1;

    /**
     * Each int setting starts at RC_UNKNOWN; the XML writer omits a scaling or orientation entry
     * that still has this value, but toJSON writes it out as -1.
     */
    int PageCount = RC_UNKNOWN;
    boolean SheetEnabled = false;
    int ScalingRanges = RC_UNKNOWN;
    int PageOrientation = RC_UNKNOWN;
    int ScalingPageX = RC_UNKNOWN;
    int ScalingPageY = RC_UNKNOWN;
    int ScalingMode = RC_UNKNOWN;
    /**
     * Stays null until parse or a setter assigns it; the XML writer skips the paper size entry
     * while it is null.
     */
    ExcelPrintSettingPageSize PaperSize = null;
    String SheetName = null;

    /**
     * Carried through JSON only; the XML writer never outputs it.
     */
    String PageCountRange = null;

    /**
     * Shared by all instances and holds supported paper size IDs as Integer objects, because
     * isSupportedPaperSize searches it with an autoboxed int.
     */
    private static List paperSizeList = null;

    /**
     * Shared default returned by isSupportedPaperSize for unsupported sizes, and -1 until
     * setDefaultPaperSize is called.
     */
    private static int defaultPaperSize = -1;

    public static String JSONKEY_SETTINGLIST = "ExcelPrinterSettingList";

    /**
     * parse and toJSON use the same keys, so output from toJSONArray can be read back by parse.
     */
    private static final String JSONKEY_PAGECOUNT = "PageCount";
    private static final String JSONKEY_SHEETENABLED = "SheetEnabled";
    private static final String JSONKEY_SCALINGRANGES = "ScalingRanges";
    private static final String JSONKEY_PAGECOUNTRANGE = "PageCountRange";
    private static final String JSONKEY_PAGEORIENTATION = "PageOrientation";
    private static final String JSONKEY_SHEETNAME = "SheetName";
    private static final String JSONKEY_SCALINGPAGEX = "ScalingPageX";
    private static final String JSONKEY_SCALINGPAGEY = "ScalingPageY";
    private static final String JSONKEY_SCALINGMODE = "ScalingMode";
    private static final String JSONKEY_PAPERSIZE = "PaperSize";

    private StringBuffer addExcelPrintSettingSheetEnabled(final StringBuffer xml)
    {
        // Appends to the caller's buffer in place and returns that same buffer, so the caller can
        // ignore the result. The value is written with quotation marks inside the element text.
        StringBuffer ret = xml;

        if(SheetEnabled) {
            ret.append("<PropertySetting Name =\"ExcelPrintSettingSheetEnabled\">\"true\"</PropertySetting>");
        } else {
            ret.append("<PropertySetting Name =\"ExcelPrintSettingSheetEnabled\">\"false\"</PropertySetting>");
        }
        ret.append(TOXML_CRLF);

        return ret;
    }

    /**
     * ディープコピー
     * @param src
     * @return
     */
    public static List clone(final List src)
    {
        // Each element is copied with Object.clone, so int and boolean fields are independent,
        // while PaperSize and the String fields remain shared references. The list itself is new,
        // so adding or removing entries does not affect src.
        final List ret = new ArrayList();
        for(ExcelPrinterSetting setting : (List<ExcelPrinterSetting>)src)
        {
            ret.add(setting.clone());
        }

        return ret;
    }

    public static boolean equalsScalingMXY(final List srcList1, final List srcList2, final boolean includeDisableSheet)
    {
        // A null list or lists of different length never count as equal.
        if(srcList1 == null || srcList2 == null) { return false; }
        if(srcList1.size() != srcList2.size()) { return false; }

        // The two iterators advance in step; the size check above ensures ite2 never runs out
        // first.
        Iterator ite1 = srcList1.iterator();
        Iterator ite2 = srcList2.iterator();

        while(ite1.hasNext())
        {
            ExcelPrinterSetting sheet1 = (ExcelPrinterSetting)ite1.next();
            ExcelPrinterSetting sheet2 = (ExcelPrinterSetting)ite2.next();

            // A pair is skipped only when both sheets are disabled; if only one is disabled the
            // pair is still compared. Example: with includeDisableSheet false, sheet1 disabled at
            // 2×1 pages and sheet2 enabled at 1×1 gives false.
            if(!includeDisableSheet && !sheet1.SheetEnabled && !sheet2.SheetEnabled) { continue; }
            if(!sheet1.equalsScalingMXY(sheet2)) { return false; }
        }

        return true;
    }

    /**
     * Excel本体から取得したDefaultのPaperSizeを返す
     * @return
     */
    public static int getDefaultPaperSize()
    {
        return defaultPaperSize;
    }

    /**
     * 最大の用紙面積のPageSizeを返す
     * @param srcList
     * @return
     */
    public static ExcelPrintSettingPageSize getMaxPageSize(final List srcList)
    {
        if(srcList == null) { return null; }
        // maxArea starts at 0 and the comparison is strict, so among equal largest areas the first
        // enabled sheet wins, and without an enabled sheet the result is null. Example: 210×297 mm
        // gives 62370 and 297×420 gives 124740, so the second sheet's size is returned.
        float maxArea = 0;
        ExcelPrinterSetting ret = null;

        for(ExcelPrinterSetting setting : (List<ExcelPrinterSetting>)srcList)
        {
            if(!setting.SheetEnabled)
            {
                continue;
            }
            float area = setting.PaperSize.mm.width * setting.PaperSize.mm.height;
            if(area > maxArea)
            {
                maxArea = area;
                ret = setting;
            }
        }

        if(ret != null)
        {
            return ret.PaperSize;
        }
        return null;
    }

    /**
     * 最大使用頻度のPageSizeを返す
     * @param srcList
     * @return
     */
    public static ExcelPrintSettingPageSize getMostPopularPageSize(final List srcList)
    {
        if(srcList == null) { return null; }
        int count = 0;
        // Counts are keyed by PaperSize, so HashMap merges sheets through that type's equals and
        // hashCode.
        Map pagesize2CountMap = new HashMap();
        ExcelPrintSettingPageSize maxKey = null;

        for(ExcelPrinterSetting setting : (List<ExcelPrinterSetting>)srcList)
        {
            if(!setting.SheetEnabled)
            {
                continue;
            }

            Integer baseCount = ((Integer)pagesize2CountMap.get(setting.PaperSize));
            int num = 1;
            if(baseCount != null)
            {
                num += baseCount.intValue();
            }

            pagesize2CountMap.put(setting.PaperSize, num);
        }

        // Only a strictly larger count replaces the current best, so ties are decided by HashMap
        // iteration order, which is not specified. Example: a size on two enabled sheets beats a
        // size on one.
        for(Map.Entry<ExcelPrintSettingPageSize, Integer> e : (Set<Map.Entry<ExcelPrintSettingPageSize, Integer>>)pagesize2CountMap.entrySet())
        {
            int c = e.getValue();
            if(c > count)
            {
                count = c;
                maxKey = e.getKey();
            }
        }

        return maxKey;
    }

    public static List getPageSizeList()
    {
        return paperSizeList;
    }

    /**
     * 指定シートのPageOrientationが一致するかどうか
     * @param settings
     * @param orientation
     * @param sheetName
     * @param includeDisableSheet
     * @return
     */
    static public boolean isSameExcelOrientation(final List settings,
                final int orientation, final String sheetName, boolean includeDisableSheet)
    {
        // Only sheets named sheetName are checked, so a null sheetName always gives false. A
        // stored orientation is one higher than the argument: orientation 1 matches
        // PageOrientation 2. With duplicate names, any matching sheet is enough.
        for (ExcelPrinterSetting pss : (List<ExcelPrinterSetting>)settings)
        {
            if(!includeDisableSheet && !pss.SheetEnabled) { continue; }

            String name = pss.SheetName;
            if(sheetName != null && sheetName.equals(name))
            {
                if((orientation + 1) == pss.PageOrientation)
                    return true;
            }
        }
        return false;
    }

    /**
     * 指定シートのPageSizeが一致するかどうか
     * @param settings
     * @param paperSize
     * @param sheetName
     * @param includeDisableSheet
     * @return
     */
    public static boolean isSameExcelPaperSize(final List settings,
                                  final ExcelPrintSettingPageSize paperSize,
                                  final String sheetName,
                                  final boolean includeDisableSheet) {

        for (ExcelPrinterSetting pss : (List<ExcelPrinterSetting>)settings) {

            if(!includeDisableSheet && !pss.SheetEnabled) { continue; }

            String name = pss.SheetName;
            if(sheetName != null && sheetName.equals(name)) {
                // paperSize must be non-null once a sheet name matches, because equals is called
                // on it.
                if (paperSize.equals(pss.PaperSize))
                    return true;
            }
        }
        return false;
    }

    static public boolean isSameExcelPrintSettingSheetEnabled(final List settings, final String sheetName, boolean includeDisableSheet)
    {
        for (ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)settings) {

            if(!includeDisableSheet && !prs.SheetEnabled) { continue; }

            String name = prs.SheetName;
            // Gives true only when a sheet with that name is enabled, so the result is the same
            // whatever includeDisableSheet is.
            if(prs.SheetEnabled && (sheetName != null) && sheetName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    static public boolean isSameExcelScalingPages(final List settings,
                                            final int pageX, final int pageY, boolean includeDisableSheet)
    {
        // Every sheet considered must be in pages mode with exactly pageX and pageY; an empty
        // list, or one where every sheet is skipped, gives true.
        for (ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)settings)
        {
            if(!includeDisableSheet && !prs.SheetEnabled) { continue; }

            if(prs.ScalingMode != SCALING_MODE_PAGES)
            {
                return false;
            }
            if(prs.ScalingPageX != pageX) {
                return false;
            }
            if(prs.ScalingPageY != pageY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Excelの縮小スケール(%)が全シートで同じかどうか
     * @param settings
     * @param ranges
     * @return
     */
    static public boolean isSameExcelScalingRanges(final List settings, final int ranges, boolean includeDisableSheet)
    {
        // Every sheet considered must be in percent mode with exactly this percentage; an empty
        // list, or one where every sheet is skipped, gives true.
        for (ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)settings) {

            if(!includeDisableSheet && !prs.SheetEnabled) { continue; }

            if(prs.ScalingMode != SCALING_MODE_PERCENT)
                return false;
            if(prs.ScalingRanges != ranges) {
                return false;
            }
        }
        return true;
    }

    /**
     * サイズがサポートされているかどうか
     * @param paperSizeID
     * @return サポートされていれば-1、それ以外はデフォルトの用紙サイズ
     */
    public static int isSupportedPaperSize(final int paperSizeID)
    {
        // The int is autoboxed for contains. Example: with list [9, 11], ID 9 returns -1, and ID 5
        // returns defaultPaperSize.
        if((paperSizeList == null) || !paperSizeList.contains(paperSizeID))
        {
            return defaultPaperSize;
        }
        return PAPER_SIZE_SUPPORTED;
    }

    /**
     * JSONからListを作成
     * @param args
     * @return JSONの指定が不正な場合を含めNULLを返さない
     * @throws JSONException
     */
    static public List parse(final JSONArray args) throws JSONException {
        // A null array throws rather than returning null; an empty array gives an empty list.
        if(args == null)
        {
            throw new JSONException("args null");
        }
        final List tmpList = new ArrayList();
        final int num = args.length();

        for(int i=0; i<num; i++) {
            // Each element must be a string holding a JSON object, as toJSONArray writes it;
            // malformed text makes the JSONObjectEx constructor throw JSONException.
            final String str = args.getString(i);
            final JSONObjectEx settingObj = new JSONObjectEx(str);
            final ExcelPrinterSetting settingTmp = new ExcelPrinterSetting();

            // Missing or mistyped keys fall back to defaults: RC_UNKNOWN for the ints, false for
            // the enabled flag and null for the strings.
            settingTmp.PageCount = settingObj.getInt(JSONKEY_PAGECOUNT, RC_UNKNOWN);
            settingTmp.SheetEnabled = settingObj.getBoolean(JSONKEY_SHEETENABLED, false);
            settingTmp.ScalingRanges = settingObj.getInt(JSONKEY_SCALINGRANGES, RC_UNKNOWN);
            settingTmp.PageCountRange = settingObj.getString(JSONKEY_PAGECOUNTRANGE, null);
            settingTmp.PageOrientation = settingObj.getInt(JSONKEY_PAGEORIENTATION, RC_UNKNOWN);
            settingTmp.SheetName = settingObj.getString(JSONKEY_SHEETNAME, null);
            settingTmp.ScalingPageX = settingObj.getInt(JSONKEY_SCALINGPAGEX, RC_UNKNOWN);
            settingTmp.ScalingPageY = settingObj.getInt(JSONKEY_SCALINGPAGEY, RC_UNKNOWN);
            settingTmp.ScalingMode = settingObj.getInt(JSONKEY_SCALINGMODE, RC_UNKNOWN);
            settingTmp.PaperSize = ExcelPrintSettingPageSize.fromString(settingObj.getString(JSONKEY_PAPERSIZE, null), null);

            tmpList.add(settingTmp);
        }

        return tmpList;
    }

    public static void setDefaultPaperSize(int paperSize)
    {
        defaultPaperSize = paperSize;
    }

    /**
     * すべてのシートのPageOrientationをセットする
     * @param settings
     * @param newOrientation
     * @param sheetName
     * @param defaultOrientation
     * @return
     */
    static public List setOrientationToAllSheets(final List settings, final int newOrientation, final String sheetName, final int defaultOrientation) {
        // Works on a clone and returns it, leaving the caller's list unchanged.
        final List newsettings = clone(settings);

        for(ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)newsettings)
        {
            String name = prs.SheetName;
            // Only the sheet named sheetName ends up enabled and all others are disabled; when
            // newOrientation is -1, every sheet is disabled and no orientation changes.
            if(newOrientation != -1 && (sheetName != null) && sheetName.equals(name)) {
                prs.SheetEnabled = true;
            }
            else {
                prs.SheetEnabled = false;
            }

            // When newOrientation is not -1, every sheet, enabled or not, gets defaultOrientation
            // + 1, the one-higher form that isSameExcelOrientation compares against.
            if (newOrientation != -1) {
                prs.PageOrientation = defaultOrientation + 1;
            }
        }
        return newsettings;
    }

    static public void setPageSizeList(List list)
    {
        paperSizeList = list;
    }

    /**
     * すべてのシートのPageSizeを変更する
     * @param settings
     * @param paperSize
     * @return
     */
    public static List setPaperSizeToAllSheets(final List settings, final ExcelPrintSettingPageSize paperSize)
    {
        final List newsettings = clone(settings);
        for(ExcelPrinterSetting prs :(List<ExcelPrinterSetting>)newsettings)
        {
            // Every cloned sheet receives the same PaperSize reference.
            prs.PaperSize = paperSize;
        }
        return newsettings;
    }

    public static List setPaperSizeToSomeSheetsByPaperSizeSheetIsSupportedList(final List settings, final int[] paperSizeSheetIsSupportedList)
    {
        final List newsettings = clone(settings);
        // Array index i sets sheet i, and each int is autoboxed as the key into
        // CloudOfficeBase.BRPAPERSIZE2EXCELSIZE. A shorter array leaves the later sheets
        // unchanged; a longer one makes get throw IndexOutOfBoundsException.
        for(int i=0; i<paperSizeSheetIsSupportedList.length; i++)
        {
            ExcelPrinterSetting prs = (ExcelPrinterSetting)newsettings.get(i);
            int sz = paperSizeSheetIsSupportedList[i];
            prs.PaperSize = (ExcelPrintSettingPageSize)CloudOfficeBase.BRPAPERSIZE2EXCELSIZE.get(sz);
        }
        return newsettings;
    }

    /**
     * すべてのシートのScalingのパーセントを変更する
     * @return
     */
    public static List setScalingMRToAllSheets(final List settings, final int mode, final int ranges)
    {
        final List newsettings = clone(settings);
        for(ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)newsettings)
        {
            prs.ScalingMode = mode;
            prs.ScalingRanges = ranges;

            // The page counts are set to 0 rather than RC_UNKNOWN, so the XML writer still emits
            // ScalingPageX and ScalingPageY with 0.
            prs.ScalingPageX = 0;
            prs.ScalingPageY = 0;
        }

        return newsettings;
    }

    public static List setScalingMXYToAllSheets(final List settings, final int mode, final int pagex, final int pagey)
    {
        final List newSettings = clone(settings);
        for(ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)newSettings)
        {
            prs.ScalingMode = mode;
            prs.ScalingPageX = pagex;
            prs.ScalingPageY = pagey;

            // ScalingRanges is reset to RC_UNKNOWN, so the XML writer omits it for pages mode.
            prs.ScalingRanges = RC_UNKNOWN;
        }

        return newSettings;
    }

    public static List setScalingToAllSheets(final List settings)
    {
        final List newSettings = clone(settings);
        for(ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)newSettings)
        {
            // All four scaling fields go back to RC_UNKNOWN, so the XML writer emits no scaling
            // entry for any sheet.
            prs.ScalingMode = RC_UNKNOWN;
            prs.ScalingRanges = RC_UNKNOWN;
            prs.ScalingPageX = RC_UNKNOWN;
            prs.ScalingPageY = RC_UNKNOWN;
        }

        return newSettings;
    }

    /**
     * JsonArrayを返す
     * @return
     */
    public static JSONArray toJSONArray(final List settings) {
        final JSONArray array = new JSONArray();
        for (ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)settings) {
            // Each element is stored as JSON text rather than as a nested object, which is the
            // form parse reads back. JSONException is wrapped in an unchecked exception so callers
            // need no throws clause.
            try {
                array.put(prs.toJSON().toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    private static String escapeXml(final String src)
    {
        // The ampersand is replaced first so the ampersands in entities added later are not
        // escaped again. Example: A&B<1> becomes A&amp;B&lt;1&gt;.
        return src.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String toXmlPropertySetting()
    {
        StringBuffer xml = new StringBuffer("");

        String sheetName = SheetName;
        // A missing name is written as the placeholder (null), so the ExcelSheet element always
        // has a Name attribute.
        if(sheetName == null)
        {
            sheetName = "(null)";
        }
        sheetName = "<ExcelSheet Name=\"" + escapeXml(sheetName) + "\">";
        xml.append(sheetName);
        xml.append(TOXML_CRLF);

        addExcelPrintSettingSheetEnabled(xml);

        // The order of entries is fixed: enabled flag, mode, ranges, page X, page Y, orientation,
        // then paper size.
        if(ScalingMode != RC_UNKNOWN) {
            xml.append("<PropertySetting Name =\"ExcelPrintSettingScalingMode\">");
            xml.append(ScalingMode);
            xml.append("</PropertySetting>");
            xml.append(TOXML_CRLF);
        }
        if(ScalingRanges != RC_UNKNOWN) {
            xml.append("<PropertySetting Name =\"ExcelPrintSettingScalingRanges\">");
            xml.append(ScalingRanges);
            xml.append("</PropertySetting>");
            xml.append(TOXML_CRLF);
        }
        if(ScalingPageX != RC_UNKNOWN) {
            xml.append("<PropertySetting Name =\"ExcelPrintSettingScalingPageX\">");
            xml.append(ScalingPageX);
            xml.append("</PropertySetting>");
            xml.append(TOXML_CRLF);
        }
        if(ScalingPageY != RC_UNKNOWN) {
            xml.append("<PropertySetting Name =\"ExcelPrintSettingScalingPageY\">");
            xml.append(ScalingPageY);
            xml.append("</PropertySetting>");
            xml.append(TOXML_CRLF);
        }
        if(PageOrientation != RC_UNKNOWN) {
            xml.append("<PropertySetting Name = \"ExcelPrintSettingPageOrientation\">");
            xml.append(PageOrientation);
            xml.append("</PropertySetting>");
            xml.append(TOXML_CRLF);
        }
        if(PaperSize != null) {
            xml.append("<PropertySetting Name = \"ExcelPrintSettingPageSize\">");
            xml.append("\"" + PaperSize.toString() + "\"");
            xml.append("</PropertySetting>");
            xml.append(TOXML_CRLF);
        }
        xml.append("</ExcelSheet>");
        xml.append(TOXML_CRLF);

        return xml.toString();
    }

    public static String toXmlPropertySetting(final List settings)
    {
        StringBuffer xml = new StringBuffer("");
        xml.append("<PropertySettings Name =\"ExcelPrintSettings\">");
        xml.append(TOXML_CRLF);
        // Each sheet block is followed by an extra newline; an empty list produces only the
        // wrapper element.
        for (ExcelPrinterSetting prs : (List<ExcelPrinterSetting>)settings) {
            xml.append(prs.toXmlPropertySetting());
            xml.append(TOXML_CRLF);
        }
        xml.append("</PropertySettings>");
        xml.append(TOXML_CRLF);

        return xml.toString();
    }

    @Override
    public ExcelPrinterSetting clone()
    {
        try
        {
            // The class implements Cloneable, so Object.clone does not throw here; the catch only
            // satisfies the checked exception.
            return (ExcelPrinterSetting)super.clone();
        } catch(CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public boolean equalsScalingMXY(final ExcelPrinterSetting setting)
    {
        if(setting == null) { return false; }

        // Only the mode and page counts are compared and ScalingRanges is ignored, so two
        // percent-mode sheets with X and Y both 0 are equal even when their percentages differ.
        if(ScalingMode != setting.ScalingMode) { return false; }
        if(ScalingPageX != setting.ScalingPageX) { return false; }
        if(ScalingPageY != setting.ScalingPageY) { return false; }

        return true;
    }

    /**
     * 印刷する予定のページ数を返す
     * @return
     */
    public int getPageCount()
    {
        return PageCount;
    }

    /**
     * Excelの印刷用紙の向きを返す
     * @return
     */
    public int getPageOrientation()
    {
        return PageOrientation;
    }

    /**
     * Excelの用紙サイズを返す
     * @return
     */
    public ExcelPrintSettingPageSize getPageSize()
    {
        return PaperSize;
    }

    /**
     * JSONObjectを返す
     * @return
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();

        // When a String field is null, org.json's put removes the key instead of storing it, so
        // parse later restores null through its default.
        object.put(JSONKEY_PAGECOUNT, PageCount);
        object.put(JSONKEY_SHEETENABLED, SheetEnabled);
        object.put(JSONKEY_SCALINGRANGES, ScalingRanges);
        object.put(JSONKEY_PAGECOUNTRANGE, PageCountRange);
        object.put(JSONKEY_PAGEORIENTATION, PageOrientation);
        object.put(JSONKEY_SHEETNAME, SheetName);
        object.put(JSONKEY_SCALINGPAGEX, ScalingPageX);
        object.put(JSONKEY_SCALINGPAGEY, ScalingPageY);
        object.put(JSONKEY_SCALINGMODE, ScalingMode);
        // PaperSize is stored as its toString text, the same form the XML writer uses.
        object.put(JSONKEY_PAPERSIZE, PaperSize.toString());

        return object;
    }
}
