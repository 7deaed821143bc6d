/*
 * Maps printer and scanner models, connection features and two condition codes (a country code and
 * a source type) to print and scan capability data kept in hard-coded tables. The private
 * constructor fills every table once. getInstance and getInstanceForScanner each lazily create a
 * separate instance, so condition codes set on one never reach the other. getPrinterSpec and
 * getScannerSpec pick a path by connection kind, then filter group tables by group key, source and
 * area to build ordered option lists and a default. The DevSet-based capability getters and the
 * is... predicates match the model name exactly against the tables and fall back on device flags,
 * while id lookups that find nothing throw a checked Exception through sneakyThrow without
 * declaring it.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.finddevice.AsnOctets;
import com.obvovan.mfc.brprint.finddevice.DevSet;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.finddevice.varbind;
import com.obvovan.mfc.brprint.print.PrintColorCaps;
import com.obvovan.mfc.brprint.print.PrintDuplexCaps;
import com.obvovan.mfc.brprint.print.PrintPaperSizeCaps;
import com.obvovan.mfc.brprint.print.PrintPaperTypeCaps;
import com.obvovan.mfc.brprint.print.PrintSettingItems;
import com.obvovan.mfc.brprint.scan.ScanColorCaps;
import com.obvovan.mfc.brprint.scan.ScanDuplexCaps;
import com.obvovan.mfc.brprint.scan.ScanPaperSizeCaps;
import com.obvovan.mfc.brprint.scan.ScanSetting;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Within this class the table lists are filled only by the constructor. The mutable condition
 * state is countryCode, sourceType, backFromSelect and paperSizeFlag, and it is read at the moment
 * each spec is built.
 */
public class BrotherPrinterSpec implements PrintSettingItems, ScanSetting {
    /**
     * checkSupportedDocumentSizeListType prepends this prefix to a bare model name so the name can
     * match table rows that carry it. The trailing space is part of the match.
     */
    public static final String mszBROTHER_IN_MODEL_NAME = "Brother ";
    /**
     * Static spec cache consulted by getPrinterSpec. When it is non-null, its model equals the
     * requested name and the connection lacks the ES flag, it is returned without rebuilding,
     * whatever the current country or source.
     */
    private static BrotherPrinterSpec$PrinterSpec instanceModel = null;
    private static BrotherPrinterSpec printerSpecInstance = null;
    /**
     * Public flag, also set through setBackFromSelect. When it is true, getGCPPrinterSpec records
     * in paperSizeFlag whether table filtering found any size before its fallback sizes are added.
     */
    public boolean backFromSelect = false;
    /**
     * Starts null. getNfcPrinterSpec, getScanNfcPrinterSpec, getScannerSpec, the inkjet path of
     * getPrinterSpec and setGCPMediaList can call countryCode.equals(...), so setConditionCode
     * must run before them.
     */
    private String countryCode;
    /**
     * Holds the result of the last GCP size filtering done with backFromSelect set: true if at
     * least one size matched. It stays false until such a build happens.
     */
    private boolean paperSizeFlag = false;
    /**
     * Print paper sizes, each an id with a width and height. Ids run from 0 to 12 with no gaps.
     * getPaperSizeDetail searches by id, so the insertion order (7 before 6) has no effect.
     */
    private final List paperSizeList = new ArrayList();
    private final List printerTypeList = new ArrayList();
    /**
     * Package-visible list of model names that isIrregularPSModel compares exactly; the
     * constructor puts a single name in it.
     */
    final List irregularPSPrinterList = new ArrayList();
    private final List inkMonoPSPrinterList = new ArrayList();
    private final List mBHS15List = new ArrayList();
    private final List mBHMini13List = new ArrayList();
    private final List mADS1List = new ArrayList();
    private final List mADS12List = new ArrayList();
    /**
     * Margin rows keyed by a printer type (0 or 1) and a borderless flag. getPaperMargin reads
     * type 0 and getPaperMarginLaser type 1, each taking the first matching row.
     */
    private final List paperMarginList = new ArrayList();
    /**
     * Rows of group key, source, area and size id for printing. The filters keep table order, so
     * the order in which rows are added is the order sizes appear in a spec's size list.
     */
    private final List paperSizeGroup = new ArrayList();
    /**
     * Default-size rows, searched first-match-wins by printer type, source and area. Within each
     * key a country-specific row must precede the empty-area row, or the empty-area row would
     * always win.
     */
    private final List defaultPaperSizeGroup = new ArrayList();
    /**
     * Scan sizes keyed by id, on a scale about a thousand times the print table's (8500 here
     * against 8.5 there). They are read by id through getScanPaperSizeDetail.
     */
    private final ArrayList scanPaperSizeList = new ArrayList();
    final List ScannerTypeList = new ArrayList();
    /**
     * Scan size rows. getScannerSpec and getScanNfcPrinterSpec read only the group key and the
     * size id; the key is compared with 10 or with the values getDocList returns.
     */
    final List scanPaperSizeGroup = new ArrayList();
    /**
     * Scan default rows, matched by area alone and never by group key.
     */
    private final List scanDefaultPaperSizeGroup = new ArrayList();
    /**
     * Static scanner spec cache. getScannerSpec and getScanNfcPrinterSpec return it unchanged when
     * its model equals the raw requested name.
     */
    private static BrotherPrinterSpec$ScannerSpec instanceScanModel = null;
    private static BrotherPrinterSpec scannerSpecInstance = null;
    private static final int DEFAULT_DENSITY = 5;
    private static final int DENSITY_MAX = 10;
    /**
     * Country codes compared against countryCode. In the scan paths, US and CA select default size
     * 2 instead of 1.
     */
    static final String mSLANGCODE_CA = "CA";
    static final String mSLANGCODE_CN = "CN";
    static final String mSLANGCODE_KR = "KR";
    static final String mSLANGCODE_TW = "TW";
    static final String mSLANGCODE_US = "US";
    /**
     * Source condition set by setConditionCode. It is matched against the source column of the
     * print group tables. 0 gets its own media, border, duplex and default-size rules, and 4 drops
     * color value 0 from color lists.
     */
    int sourceType = 0;

    /**
     * Fills every table in a fixed order. Later lookups depend on that order wherever they take
     * the first or last match or keep table order, so a new row must be placed deliberately.
     */
    private BrotherPrinterSpec() {
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 0, 4.0d, 6.0d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 1, 3.5d, 5.0d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 2, 8.5d, 11.0d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 3, 8.2677d, 11.6929d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 4, 8.5d, 14.0d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 5, 11.6929d, 16.535433d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 7, 10.11811d, 14.33070866d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 6, 11.0d, 17.0d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 8, 3.937007874d, 5.826771654d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 9, 7.16535433070866d, 10.1181102362205d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 10, 5.82677d, 8.26771d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 11, 5.03937d, 7.16535d));
        paperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 12, 5.0d, 7.0d));
        // With these rows getPaperMargin returns 0.2 for borderless true and -0.23622 for false,
        // and getPaperMarginLaser returns 0.3 and -0.33622.
        paperMarginList.add(new BrotherPrinterSpec$_MarginSize(this, 0, true, 0.2d));
        paperMarginList.add(new BrotherPrinterSpec$_MarginSize(this, 0, false, -0.23622d));
        paperMarginList.add(new BrotherPrinterSpec$_MarginSize(this, 1, true, 0.3d));
        paperMarginList.add(new BrotherPrinterSpec$_MarginSize(this, 1, false, -0.33622d));
        // Within each block the size ids appear in the order the option lists will show them. The
        // GCP default pickers fall back to the first listed id, so reordering rows can change a
        // default.
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 0));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 1));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 12));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "JP", 8));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 1, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 1, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 1, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 1, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 4, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 4, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 4, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 4, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 2, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 2, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 2, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 2, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 7, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 7, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 7, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 7, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 8, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 8, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 8, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 8, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 9, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 9, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 9, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 9, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "", 0));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "", 1));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "", 12));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "JP", 8));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 0, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "", 5));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "JP/CN/KR/TW", 7));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 1, "", 6));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 4, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 4, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 4, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 4, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 2, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 2, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 2, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 2, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "", 5));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "JP/CN/KR/TW", 7));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 7, "", 6));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "", 5));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "JP/CN/KR/TW", 7));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 8, "", 6));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "JP/CN/KR/TW", 9));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "", 5));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "JP/CN/KR/TW", 7));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 1, 9, "", 6));
        // This last block has no area-specific rows, so the size lists it feeds do not vary by
        // country.
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 0, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 0, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 1, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 1, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 1, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 4, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 4, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 4, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 2, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 2, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 2, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 7, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 7, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 7, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 8, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 8, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 8, "", 4));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 9, "", 3));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 9, "", 2));
        paperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 2, 9, "", 4));
        // The first pair puts a "JP" row before its empty-area row, and the later pairs use "US"
        // and "CA" rows. The empty-area row closes each pair and catches every other country.
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 0, "JP", 1));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 0, "", 0));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 1, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 1, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 1, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 4, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 4, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 4, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 2, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 2, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 2, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 7, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 7, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 7, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 8, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 8, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 8, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 9, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 9, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 9, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 0, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 0, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 0, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 1, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 1, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 1, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 4, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 4, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 4, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 2, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 2, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 2, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 7, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 7, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 7, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 8, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 8, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 8, "", 3));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 9, "US", 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 9, mSLANGCODE_CA, 2));
        defaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 1, 9, "", 3));
        // Each row supplies the nSelColMon, paperSizeGroupID and jpegType values read by the
        // lookups, and every lookup compares names exactly. The first row's name is the fallback
        // for an empty model name. Paths that keep the last row on a miss take their values from
        // the final row, so row order matters.
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "default printer", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-535CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-585CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-490CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-490CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-790CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-930CDN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-990CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-6690CW", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-5890CN", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-6490CN", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-6490CW", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-6890CDW", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-6890CN", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-5490CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-5895CW", 1, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-365CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-373CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-375CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-377CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-390CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-391CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-395CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-593CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-595CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-595CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-597CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-253CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-255CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-257CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-295CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-495CN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-495CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-695CDN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-795CW", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-935CDN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J950DN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J315W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J515N", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J515W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J715N", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J715W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J265W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J270W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J410W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J415W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J615N", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J615W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J630W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J850DN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J855DN", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J140W", 0, 0, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J6310W", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J6510DW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J6710DW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J6710CDW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J6910DW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J6910CDW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J5910DW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J5910CDW", 1, 1, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J525N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J525W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J725N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J725DW", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J925N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J925DW", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J280W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J430W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J625DW", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J635DW", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J705D", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J810DN", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J825N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J825DW", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J860DN", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J955DN", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J275W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J425W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J432W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J435W", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J835DW", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J540N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J740N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J840N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J940N", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J960DN", 0, 2, 0));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J4110DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J4210N", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother DCP-J4215N", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4310DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4305DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4315DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4410DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4405DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4415DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4510DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4505DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4515DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4510N", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4610DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4605DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4615DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4710DW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4810DN", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J4910CDW", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J2310", 1, 3, 1));
        printerTypeList.add(new BrotherPrinterSpec$_PrinterType(this, "Brother MFC-J2510", 1, 3, 1));
        // Ids 0 and 2 carry equal dimensions. Lookups go by id, so both stay separate entries.
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 0, 8500.0d, 11000.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 1, 8267.0d, 11693.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 2, 8500.0d, 11000.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 3, 4000.0d, 6000.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 4, 3500.0d, 5000.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 5, 3580.0d, 2165.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 7, 8500.0d, 14000.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 8, 11693.0d, 16535.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 9, 11000.0d, 17000.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 10, 10118.0d, 14331.0d));
        scanPaperSizeList.add(new BrotherPrinterSpec$PaperSizeDetail(this, 6, 7170.0d, 10118.0d));
        // Blocks led by 0, 4, 6 and 10 mirror getDocList's results. The 4 and 10 blocks add ids 7,
        // 8, 10 and 9 to the 0 block's six ids, and the 6 and 10 blocks add id 0, so the device's
        // limits decide which extra sizes appear.
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 1));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 6));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 2));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 3));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 4));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 0, 0, "", 5));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 1));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 6));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 2));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 3));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 4));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 5));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 7));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 8));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 10));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 4, 0, "", 9));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 0));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 1));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 6));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 2));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 3));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 4));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 6, 0, "", 5));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 0));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 1));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 6));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 2));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 3));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 4));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 5));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 7));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 8));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 10));
        scanPaperSizeGroup.add(new BrotherPrinterSpec$_Group(this, 10, 0, "", 9));
        // The empty-area row in the first block always matches, so a first-match loop over this
        // table never reaches the later blocks. It yields 2 when the first or second row accepts
        // the country, otherwise 1.
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 0, "US", 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 0, mSLANGCODE_CA, 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 0, 0, "", 1));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 4, 0, "US", 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 4, 0, mSLANGCODE_CA, 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 4, 0, "", 1));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 6, 0, "US", 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 6, 0, mSLANGCODE_CA, 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 6, 0, "", 1));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 10, 0, "US", 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 10, 0, mSLANGCODE_CA, 2));
        scanDefaultPaperSizeGroup.add(new BrotherPrinterSpec$_DefaultItem(this, 10, 0, "", 1));
        // Each row supplies scanTypeID, paperSizeGroupID, duplexTypeID, CornerID and
        // gColorRemoveID values for a model. The caps getters keep the last matching row, while
        // getScannerSpec's non-scanner branch and checkSupportedDocumentSizeListType stop at the
        // first.
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "default scanner", 0, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-365CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-373CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-375CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-377CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-390CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-391CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-395CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-535CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-585CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-593CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-595CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-595CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-597CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-6690CW", 1, 4, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J315W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J515N", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J515W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J715N", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J715W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-253CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-255CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-257CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-295CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-490CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-490CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-495CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-495CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-5490CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-5890CN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-5895CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-6490CN", 1, 4, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-6490CW", 1, 4, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-6890CDW", 1, 4, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-6890CN", 1, 4, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-695CDN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-790CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-795CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-930CDN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-935CDN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-990CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J265W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J270W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J410W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J415W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J615N", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J615W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J630W", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J850DN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J950DN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J855DN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J140W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J525N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J525W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J725N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J725DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J925N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J925DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J280W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J430W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J625DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J635DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J705D", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J810DN", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J825N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J825DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J860DN", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J955DN", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J275W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J425W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J432W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J435W", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J835DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J5910DW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J5910CDW", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J6310W", 1, 10, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J6510DW", 1, 10, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J6710DW", 1, 10, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J6910DW", 1, 10, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J6710CDW", 1, 10, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J6910CDW", 1, 10, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J540N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J740N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J840N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J940N", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J960DN", 1, 6, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J4110DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J4210N", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-J4215N", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4310DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4305DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4315DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4410DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4405DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4415DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4510DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4505DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4515DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4510N", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4610DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4605DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4615DW", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4710DW", 1, 6, 1, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J4810DN", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J2310", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-J2510", 1, 6, 0, 0, 1, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-9560CDW", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-9465CDN", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-9970CDW", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-9270CDN", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-8155DN", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-8250DN", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-8910DW", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-8950DW", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-8950DWT", 1, 0, 1, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother ADS-2500W", 0, 6, 1, 0, 1, 1));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother ADS-2600W", 0, 6, 1, 0, 1, 1));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-9130CW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-9140CDN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-9330CDW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-9020CDN", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother DCP-9020CDW", 1, 0, 0, 0, 0, 0));
        ScannerTypeList.add(new BrotherPrinterSpec$_ScannerType(this, "Brother MFC-7225N", 0, 0, 0, 1, 0, 0));
        // Single entry read by isIrregularPSModel.
        irregularPSPrinterList.add(new String("Brother MFC-9420CN"));
        // isInkModel treats names in this list as inkjet even though they are absent from the
        // printer table.
        inkMonoPSPrinterList.add(new String("Brother HL-S7000DN series"));
        // Names tested exactly by isBHS15Model.
        mBHS15List.add(new String("Brother DCP-J4120DW"));
        mBHS15List.add(new String("Brother DCP-J4120N"));
        mBHS15List.add(new String("Brother DCP-J4220N"));
        mBHS15List.add(new String("Brother DCP-J4225N"));
        mBHS15List.add(new String("Brother MFC-J4320DW"));
        mBHS15List.add(new String("Brother MFC-J4420DW"));
        mBHS15List.add(new String("Brother MFC-J4620DW"));
        mBHS15List.add(new String("Brother MFC-J4720N"));
        mBHS15List.add(new String("Brother MFC-J4725N"));
        mBHS15List.add(new String("Brother MFC-J5320DW"));
        mBHS15List.add(new String("Brother MFC-J5620DW"));
        mBHS15List.add(new String("Brother MFC-J5620CDW"));
        mBHS15List.add(new String("Brother MFC-J5720DW"));
        mBHS15List.add(new String("Brother MFC-J5720CDW"));
        mBHS15List.add(new String("Brother MFC-J5820DN"));
        mBHS15List.add(new String("Brother MFC-J2320"));
        mBHS15List.add(new String("Brother MFC-J2720"));
        // Names tested exactly by isBHMini13Model. A repeated name only repeats a match.
        mBHMini13List.add(new String("Brother DCP-J132W"));
        mBHMini13List.add(new String("Brother DCP-J132N"));
        mBHMini13List.add(new String("Brother DCP-J152W"));
        mBHMini13List.add(new String("Brother DCP-J152N"));
        mBHMini13List.add(new String("Brother DCP-J172W"));
        mBHMini13List.add(new String("Brother DCP-J552DW"));
        mBHMini13List.add(new String("Brother DCP-J552N"));
        mBHMini13List.add(new String("Brother DCP-J752DW"));
        mBHMini13List.add(new String("Brother DCP-J752N"));
        mBHMini13List.add(new String("Brother DCP-J952N"));
        mBHMini13List.add(new String("Brother MFC-J245"));
        mBHMini13List.add(new String("Brother MFC-J450DW"));
        mBHMini13List.add(new String("Brother MFC-J470DW"));
        mBHMini13List.add(new String("Brother MFC-J475DW"));
        mBHMini13List.add(new String("Brother MFC-J285DW"));
        mBHMini13List.add(new String("Brother MFC-J650DW"));
        mBHMini13List.add(new String("Brother MFC-J870DW"));
        mBHMini13List.add(new String("Brother MFC-J870N"));
        mBHMini13List.add(new String("Brother MFC-J875DW"));
        mBHMini13List.add(new String("Brother MFC-J720D"));
        mBHMini13List.add(new String("Brother MFC-J720DW"));
        mBHMini13List.add(new String("Brother MFC-J820DN"));
        mBHMini13List.add(new String("Brother MFC-J820DWN"));
        mBHMini13List.add(new String("Brother MFC-J890DN"));
        mBHMini13List.add(new String("Brother MFC-J890DWN"));
        mBHMini13List.add(new String("Brother MFC-J980DN"));
        mBHMini13List.add(new String("Brother MFC-J980DWN"));
        mBHMini13List.add(new String("Brother MFC-J980DN"));
        mBHMini13List.add(new String("Brother MFC-J980DWN"));
        mBHMini13List.add(new String("Brother DCP-J100"));
        mBHMini13List.add(new String("Brother DCP-J105"));
        mBHMini13List.add(new String("Brother MFC-J200"));
        // mADS1List and mADS12List feed isADS1Model and isADS12Model. Their names differ only by a
        // trailing letter, and the exact comparison keeps the two sets apart.
        mADS1List.add(new String("Brother ADS-2000"));
        mADS1List.add(new String("Brother ADS-2100"));
        mADS1List.add(new String("Brother ADS-2500W"));
        mADS1List.add(new String("Brother ADS-2600W"));
        mADS12List.add(new String("Brother ADS-2000e"));
        mADS12List.add(new String("Brother ADS-2100e"));
        mADS12List.add(new String("Brother ADS-2500We"));
        mADS12List.add(new String("Brother ADS-2600We"));
    }

    /**
     * Returns the scan size group for a model: the table's paperSizeGroupID when the prefixed name
     * is listed, otherwise the group getDocList derives from the device limits.
     */
    final int checkSupportedDocumentSizeListType(String printer, PrinterConnectInfo info) {
        for (int i = 0; i < this.ScannerTypeList.size(); i++) {
            BrotherPrinterSpec$_ScannerType scannerType = (BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i);
            // The prefix check sits inside the loop but can change the name only on the first
            // pass, since afterwards the name already starts with the prefix. A bare name is
            // therefore compared as prefix plus name against every row.
            if (!printer.startsWith("Brother ")) {
                printer = mszBROTHER_IN_MODEL_NAME.concat(printer);
            }
            if (scannerType.model.equals(printer)) {
                return scannerType.paperSizeGroupID;
            }
        }
        return getDocList(info);
    }

    /**
     * Picks a default media id. For source 0 it prefers 0, then 1, then 2, else 0. Other sources
     * get 1 if it is present, else 0. Examples: source 0 with [2, 1] gives 1, with [2] gives 2,
     * and a null or empty list gives 0.
     */
    private int getDefaultMedia(List list) {
        if (list == null) {
            return 0;
        }
        if (this.sourceType == 0) {
            if (list.contains(0)) {
                return 0;
            }
            if (list.contains(1)) {
                return 1;
            }
            return list.contains(2) ? 2 : 0;
        }
        return !list.contains(1) ? 0 : 1;
    }

    /**
     * Derives a scan size group from the ADF limits. A width below 2910 or a height below 4140
     * counts as small: small gives 6 with auto document scan or corner scan support, else 0, and
     * large gives 10 or 4 on the same test. Examples: 3000 by 4200 with auto document scan gives
     * 10, and 2900 by 5000 with neither feature gives 0.
     */
    public static int getDocList(PrinterConnectInfo printerConnectInfo) {
        int sxWidthMax = printerConnectInfo.getScanAdfSxWidthMax();
        int sxHeightMax = printerConnectInfo.getScanAdfSxHeightMax();
        boolean hasAutoDocumentScan = printerConnectInfo.hasAutoDocumentScan();
        boolean isCornerScanSupportedByMIB = printerConnectInfo.getIsCornerScanSupportedByMIB();
        if (sxWidthMax < 2910 || sxHeightMax < 4140) {
            return (hasAutoDocumentScan || isCornerScanSupportedByMIB) ? 6 : 0;
        }
        return (hasAutoDocumentScan || isCornerScanSupportedByMIB) ? 10 : 4;
    }

    /**
     * Returns a new list [1, 0] on every call, so each spec gets its own list object.
     */
    private List getDpiList() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(1);
        arrayList.add(0);
        return arrayList;
    }

    /**
     * Gives 1 when hasScanDuplex reports duplex, otherwise 0.
     */
    public static int getEnableDuplexFromMIB(PrinterConnectInfo printerConnectInfo) {
        return !printerConnectInfo.hasScanDuplex() ? 0 : 1;
    }

    /**
     * Default size for source 0 on the GCP path. When both 0 and 1 are listed, JP gets 1 and any
     * other country 0. Otherwise 2 wins if it is listed and the country is US or CA, then 3 if it
     * is listed, then the first id. Examples: [3, 9, 2, 4] gives 2 for "US" and 3 for "FR", and
     * [0, 3] gives 3 because 1 is missing. A null country simply fails the "JP".equals test.
     */
    private int getGCPJPGDefaulePaperSize(List list) {
        if (list == null || list.size() == 0) {
            return 0;
        }
        if (!list.contains(0) || !list.contains(1)) {
            return (!list.contains(2) || !("US".equals(this.countryCode) || "CA".equals(this.countryCode))) ? list.contains(3) ? 3 : ((Integer) list.get(0)).intValue() : 2;
        }
        return "JP".equals(this.countryCode) ? 1 : 0;
    }

    /**
     * Uses the same fallback as the other picker without the 0/1 rule: 2 for US or CA when listed,
     * then 3 when listed, then the first id. A null or empty list gives 0. Example: [4, 9] gives
     * 4.
     */
    private int getGCPNotJPGDefaulePaperSize(List list) {
        if (list == null || list.size() == 0) {
            return 0;
        }
        return (!list.contains(2) || !("US".equals(this.countryCode) || "CA".equals(this.countryCode))) ? list.contains(3) ? 3 : ((Integer) list.get(0)).intValue() : 2;
    }

    /**
     * Builds a print spec from GCP-reported support lists. The laser test picks size group key 2
     * or 1. Sizes are the group rows for the country and source that the device also reports, with
     * [3, 2] as a fallback. Laser devices get media [1] with default 1, and others get the
     * reported media filtered by setGCPMediaList. Color, duplex, border, feed mode and density
     * come from the setGCP helpers, and printerKind and jpegType are passed as 0.
     */
    private BrotherPrinterSpec$PrinterSpec getGCPPrinterSpec(PrinterConnectInfo printerConnectInfo) {
        String gcpModelName = printerConnectInfo.getGCPModelName();
        List sizeList = new ArrayList();
        List mediaList = new ArrayList();
        ArrayList duplexList = new ArrayList();
        ArrayList colorList = new ArrayList();
        ArrayList borderList = new ArrayList();
        ArrayList densityList = new ArrayList();
        ArrayList feedModeList = new ArrayList();
        new ArrayList();
        List gcpPaperSizeSupportList = printerConnectInfo.getGCPPaperSizeSupportList();
        int groupKey;
        boolean isLaser;
        if (isGCPLaserModel(printerConnectInfo.getGcpFormalSupportedModel(), gcpPaperSizeSupportList)) {
            // Integer.valueOf makes this List.remove(Object); remove(9) would remove by index
            // instead. The id is removed from the reported list object itself, so no laser size
            // list can include 9.
            if (gcpPaperSizeSupportList.contains(9)) {
                gcpPaperSizeSupportList.remove(Integer.valueOf(9));
            }
            groupKey = 2;
            isLaser = true;
        } else {
            groupKey = 1;
            isLaser = false;
        }
        for (int i = 0; i < this.paperSizeGroup.size(); i++) {
            BrotherPrinterSpec$_Group group = (BrotherPrinterSpec$_Group) this.paperSizeGroup.get(i);
            // A row passes when its area accepts the country or is empty, its key and source
            // match, and the device reports its id.
            if ((group.containArea(this.countryCode) || group.areaCode.equals("")) && group.groupKey == groupKey && group.source == this.sourceType && gcpPaperSizeSupportList.contains(group.itemID)) {
                sizeList.add(Integer.valueOf(group.itemID));
            }
        }
        // The flag is taken before the fallback sizes are added, so it reflects only what real
        // filtering found.
        if (this.backFromSelect) {
            this.paperSizeFlag = sizeList.size() != 0;
        }
        // With no match the list becomes [3, 2], so both default pickers see a non-empty list.
        if (sizeList.size() == 0) {
            sizeList.add(3);
            sizeList.add(2);
        }
        // Source 0 uses the JP-aware picker, and every other source uses the simpler one.
        int defaultPaperSize = this.sourceType == 0 ? getGCPJPGDefaulePaperSize(sizeList) : getGCPNotJPGDefaulePaperSize(sizeList);
        List gcpMediaTypeSupportList = printerConnectInfo.getGCPMediaTypeSupportList();
        int defaultMedia;
        if (isLaser) {
            mediaList.clear();
            mediaList.add(1);
            defaultMedia = 1;
        } else {
            // For a non-laser device the media list can end up empty, and getDefaultMedia then
            // returns 0.
            setGCPMediaList(mediaList, gcpMediaTypeSupportList);
            defaultMedia = getDefaultMedia(mediaList);
        }
        // The third argument chooses the single color value used when nothing is reported: 0 for a
        // non-laser device, 1 for a laser one.
        setGCPColorList(colorList, printerConnectInfo.getGCPColorSupportList(), !isLaser);
        // Duplex beyond 0 also depends on the content type the device reports; see
        // setGCPDuplxList.
        setGCPDuplxList(duplexList, printerConnectInfo.getGCPDuplxSupportList(), printerConnectInfo.getGCPSupportContentType());
        setGCPBorderList(borderList, printerConnectInfo.getGCPBorderSupportList());
        setGCPFeedModeList(feedModeList, printerConnectInfo.getGCPFeedModeSupportList());
        setGCPDensityList(densityList, printerConnectInfo.getGCPDensitySupportList());
        List dpiList = getDpiList();
        return new BrotherPrinterSpec$PrinterSpec(this, gcpModelName, 0, 0, feedModeList, densityList, colorList, duplexList, sizeList, mediaList, borderList, defaultPaperSize, defaultMedia, dpiList);
    }

    /**
     * Lazily creates the printer-side instance on the first call and returns the same object
     * afterwards. No locking is used.
     */
    public static BrotherPrinterSpec getInstance() {
        if (printerSpecInstance == null) {
            printerSpecInstance = new BrotherPrinterSpec();
        }
        return printerSpecInstance;
    }

    /**
     * Separate lazily created instance for scanning. It has its own countryCode and sourceType, so
     * it needs its own setConditionCode call.
     */
    public static BrotherPrinterSpec getInstanceForScanner() {
        if (scannerSpecInstance == null) {
            scannerSpecInstance = new BrotherPrinterSpec();
        }
        return scannerSpecInstance;
    }

    /**
     * Builds a print spec for an NFC connection. Sizes always come from group key 1, and the
     * default size from the type-1 default rows, whatever the model. Only jpegType depends on the
     * model row. Duplex always offers 0, 1 and 2, the feed mode and density lists stay empty, and
     * the default media passed is always 1.
     */
    private BrotherPrinterSpec$PrinterSpec getNfcPrinterSpec(PrinterConnectInfo printerConnectInfo) {
        String modelName = printerConnectInfo.getModelName();
        if (modelName.equals("")) {
            modelName = "default printer";
        }
        List sizeList = new ArrayList();
        List mediaList = new ArrayList();
        List duplexList = new ArrayList();
        List colorList = new ArrayList();
        ArrayList densityList = new ArrayList();
        ArrayList feedModeList = new ArrayList();
        List borderList = new ArrayList();
        new ArrayList();
        // Falls back to the last entry when the model is not listed
        BrotherPrinterSpec$_PrinterType printerType = null;
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            printerType = (BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i);
            if (printerType.model.equals(modelName)) {
                break;
            }
        }
        // An unmatched name yields the final row's jpegType here, unless hasPDL overrides it with
        // 4.
        int jpegType = printerConnectInfo.hasPDL() ? 4 : printerType.jpegType;
        for (int i = 0; i < this.paperSizeGroup.size(); i++) {
            BrotherPrinterSpec$_Group group = (BrotherPrinterSpec$_Group) this.paperSizeGroup.get(i);
            if ((group.containArea(this.countryCode) || group.areaCode.equals("")) && group.groupKey == 1 && group.source == this.sourceType) {
                sizeList.add(Integer.valueOf(group.itemID));
            }
        }
        int defaultPaperSize = 0;
        // The first matching row wins. defaultPaperSize stays 0 when none matches.
        for (int i = 0; i < this.defaultPaperSizeGroup.size(); i++) {
            BrotherPrinterSpec$_DefaultItem defaultItem = (BrotherPrinterSpec$_DefaultItem) this.defaultPaperSizeGroup.get(i);
            if ((defaultItem.containArea(this.countryCode) || defaultItem.areaCode.equals("")) && defaultItem.printerType == 1 && defaultItem.sourceType == this.sourceType) {
                defaultPaperSize = defaultItem.item;
                break;
            }
        }
        // Source 0 gets media 0, then 2 for JP, then 1; every other source gets only 1. Example:
        // source 0 in JP gives [0, 2, 1].
        if (this.sourceType == 0) {
            mediaList.add(0);
            if (this.countryCode.equals("JP")) {
                mediaList.add(2);
            }
        }
        mediaList.add(1);
        // Color 0 is offered for every source except 4, and 1 is always offered.
        if (this.sourceType != 4) {
            colorList.add(0);
        }
        colorList.add(1);
        duplexList.add(0);
        duplexList.add(1);
        duplexList.add(2);
        // Only source 0 gets border options.
        if (this.sourceType == 0) {
            borderList.add(0);
            borderList.add(1);
        }
        List dpiList = getDpiList();
        return new BrotherPrinterSpec$PrinterSpec(this, modelName, 0, jpegType, feedModeList, densityList, colorList, duplexList, sizeList, mediaList, borderList, defaultPaperSize, 1, dpiList);
    }

    /**
     * Builds the NFC scan spec. Sizes come from every group-10 row, the default is 2 for US or CA
     * and 1 otherwise, and the corner, scan type, duplex and color-removal values are 0. The cache
     * check uses the raw name before an empty name is replaced.
     */
    private BrotherPrinterSpec$ScannerSpec getScanNfcPrinterSpec(PrinterConnectInfo printerConnectInfo) {
        String modelName = printerConnectInfo.getModelName();
        BrotherPrinterSpec$ScannerSpec scannerSpec = instanceScanModel;
        if (scannerSpec != null && scannerSpec.getModel().equals(modelName)) {
            return instanceScanModel;
        }
        if (modelName.equals("")) {
            modelName = "default Scanner";
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.scanPaperSizeGroup.size(); i++) {
            BrotherPrinterSpec$_Group group = (BrotherPrinterSpec$_Group) this.scanPaperSizeGroup.get(i);
            if (group.groupKey == 10) {
                arrayList.add(Integer.valueOf(group.itemID));
            }
        }
        // equals is called on countryCode here, so it must be set.
        int defaultPaperSize = (this.countryCode.equals(mSLANGCODE_US) || this.countryCode.equals(mSLANGCODE_CA)) ? 2 : 1;
        return new BrotherPrinterSpec$ScannerSpec(this, modelName, arrayList, defaultPaperSize, 0, 0, 0, 0, printerConnectInfo);
    }

    /**
     * Filters sizes only for devices with the PDL-ink flag. Id 5 needs isPDLA3, 7 needs isPDLB4, 6
     * needs isPDLLedger and 4 needs isPDLLegal. Every other id passes, and devices without the
     * flag keep all ids. Example: a PDL-ink device reporting only Legal keeps 4 and drops 5, 6 and
     * 7.
     */
    private boolean isAddIntoPaperSize(int paperSize, PrinterConnectInfo printerConnectInfo) {
        if (printerConnectInfo.hasPDLInk()) {
            if (!printerConnectInfo.isPDLA3() && paperSize == 5) {
                return false;
            }
            if (!printerConnectInfo.isPDLB4() && paperSize == 7) {
                return false;
            }
            if (!printerConnectInfo.isPDLLedger() && paperSize == 6) {
                return false;
            }
            return printerConnectInfo.isPDLLegal() || paperSize != 4;
        }
        return true;
    }

    /**
     * Decides whether a GCP device is treated as laser. For a formally supported model the answer
     * is true for a non-null list lacking id 1: [3, 2] is laser, [0, 1, 3] is not. For other
     * models a null list counts as laser, and so does any id outside 2, 3, 5 and 6. A list holding
     * only those ids, or an empty one, is not laser. Example: [3, 2, 9] is laser because of 9.
     */
    private boolean isGCPLaserModel(boolean formalSupported, List paperSizes) {
        if (formalSupported) {
            return paperSizes != null && !paperSizes.contains(1);
        }
        if (paperSizes == null) {
            return true;
        }
        for (Integer size : (List<Integer>) paperSizes) {
            if (size.intValue() != 3 && size.intValue() != 2 && size.intValue() != 5 && size.intValue() != 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only source 0 gets border options: 0 when the device reports it, then 1 in every case. Other
     * sources leave the list empty.
     */
    private void setGCPBorderList(List list, List supported) {
        if (this.sourceType == 0) {
            if (supported != null && supported.contains(0)) {
                list.add(0);
            }
            list.add(1);
        }
    }

    /**
     * A single reported value is copied as it is. More than one value gives [0, 1], or [1] for
     * source 4, whatever the values are. None, or null, gives the single fallback from
     * colorDefault: 0 when true, 1 when false.
     */
    private void setGCPColorList(List list, List supported, boolean colorDefault) {
        Object color;
        if (supported != null && supported.size() == 1) {
            color = supported.get(0);
        } else if (supported != null && supported.size() > 1) {
            if (this.sourceType != 4) {
                list.add(0);
            }
            color = 1;
        } else if (colorDefault) {
            color = 0;
        } else {
            color = 1;
        }
        list.add(color);
    }

    /**
     * Copies the reported densities in order, and null leaves the list empty. The loop variable's
     * Integer type casts each element, so a non-Integer element fails with ClassCastException.
     */
    private void setGCPDensityList(List list, List supported) {
        if (supported != null) {
            for (Integer density : (List<Integer>) supported) {
                list.add(density);
            }
        }
    }

    /**
     * 0 is always offered. 1 and 2 are added only when a list is reported, the source is not 0 and
     * the content type is 1, and then only for values the device reports.
     */
    private void setGCPDuplxList(List list, List supported, int contentType) {
        list.add(0);
        if (supported != null && this.sourceType != 0 && contentType == 1) {
            if (supported.contains(1)) {
                list.add(1);
            }
            if (supported.contains(2)) {
                list.add(2);
            }
        }
    }

    /**
     * Keeps only the feed modes 0 to 3 that the device reports, always in ascending order whatever
     * the reported order, and drops other values.
     */
    private void setGCPFeedModeList(List list, List supported) {
        if (supported != null) {
            if (supported.contains(0)) {
                list.add(0);
            }
            if (supported.contains(1)) {
                list.add(1);
            }
            if (supported.contains(2)) {
                list.add(2);
            }
            if (supported.contains(3)) {
                list.add(3);
            }
        }
    }

    /**
     * Adds nothing for a null or empty report. For source 0 it adds 0, then 2 only in JP, then 1,
     * each only if reported; other sources can get only 1. Example: source 0 outside JP reporting
     * [2, 1] gives [1].
     */
    private void setGCPMediaList(List list, List supported) {
        if (supported == null || supported.size() <= 0) {
            return;
        }
        if (this.sourceType == 0) {
            if (supported.contains(0)) {
                list.add(0);
            }
            if (this.countryCode.equals("JP") && supported.contains(2)) {
                list.add(2);
            }
            if (!supported.contains(1)) {
                return;
            }
        } else if (!supported.contains(1)) {
            return;
        }
        list.add(1);
    }

    /**
     * Returns the first type-0 margin with the requested borderless flag. The checked Exception
     * thrown on no match is caught by the Throwable handler and rethrown through sneakyThrow, so
     * callers receive it undeclared.
     */
    public double getPaperMargin(boolean borderless) {
        try {
            for (int i = 0; i < this.paperMarginList.size(); i++) {
                BrotherPrinterSpec$_MarginSize marginSize = (BrotherPrinterSpec$_MarginSize) this.paperMarginList.get(i);
                if (marginSize.printerType == 0 && marginSize.borderlessFlag == borderless) {
                    return marginSize.marginSize;
                }
            }
            throw new Exception("Undefined marginSize");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same search over the type-1 rows.
     */
    public double getPaperMarginLaser(boolean borderless) {
        try {
            for (int i = 0; i < this.paperMarginList.size(); i++) {
                BrotherPrinterSpec$_MarginSize marginSize = (BrotherPrinterSpec$_MarginSize) this.paperMarginList.get(i);
                if (marginSize.printerType == 1 && marginSize.borderlessFlag == borderless) {
                    return marginSize.marginSize;
                }
            }
            throw new Exception("Undefined marginSize");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Linear search of the print size table by id. An unknown id throws a checked Exception with
     * "Undefined PaperSizeID" that escapes undeclared.
     */
    public BrotherPrinterSpec$PaperSizeDetail getPaperSizeDetail(int id) {
        try {
            for (int i = 0; i < this.paperSizeList.size(); i++) {
                BrotherPrinterSpec$PaperSizeDetail detail = (BrotherPrinterSpec$PaperSizeDetail) this.paperSizeList.get(i);
                if (detail.id == id) {
                    return detail;
                }
            }
            throw new Exception("Undefined PaperSizeID");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reports what the last GCP build with backFromSelect set found; false until such a build
     * runs.
     */
    public boolean getPaperSizeFlag() {
        return this.paperSizeFlag;
    }

    /**
     * Scan-only devices get a default-constructed caps object. The loop does not stop on a match,
     * so the last matching row sets selColMon, and an unlisted model keeps 0. selColMon 1 sets
     * both mono and color. Any other value follows the device color flag: true gives color only,
     * false gives mono only.
     */
    public PrintColorCaps getPrintColorCaps(DevSet devSet) {
        String model = devSet.getModel();
        boolean color = devSet.getColor();
        if (devSet.getPrinterModelType().supportScanOnly()) {
            return new PrintColorCaps();
        }
        int size = this.printerTypeList.size();
        int selColMon = 0;
        for (int i = 0; i < size; i++) {
            BrotherPrinterSpec$_PrinterType printerType = (BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i);
            if (printerType.model.equals(model)) {
                selColMon = printerType.nSelColMon;
            }
        }
        PrintColorCaps printColorCaps = new PrintColorCaps();
        if (selColMon == 1) {
            printColorCaps.mMono = true;
        } else {
            if (!color) {
                printColorCaps.mMono = true;
                printColorCaps.mColor = false;
                return printColorCaps;
            }
            printColorCaps.mMono = false;
        }
        printColorCaps.mColor = true;
        return printColorCaps;
    }

    /**
     * Scan-only devices get a default-constructed object. Otherwise simplex is always on and
     * duplex mirrors the device flag.
     */
    public PrintDuplexCaps getPrintDuplexCaps(DevSet devSet) {
        boolean duplex = devSet.getDuplex();
        if (devSet.getPrinterModelType().supportScanOnly()) {
            return new PrintDuplexCaps();
        }
        PrintDuplexCaps printDuplexCaps = new PrintDuplexCaps();
        if (duplex) {
            printDuplexCaps.mSimplex = true;
            printDuplexCaps.mDuplex = true;
        } else {
            printDuplexCaps.mSimplex = true;
            printDuplexCaps.mDuplex = false;
        }
        return printDuplexCaps;
    }

    /**
     * paperSizeGroupID stays -1 for an unlisted model. Group 1 calls setA3Support. Any other
     * non-zero id, -1 included, does so only when the device reports isPDLA3. Group 0 always ends
     * with setA4Support.
     */
    public PrintPaperSizeCaps getPrintPaperSizeCaps(DevSet devSet) {
        String model = devSet.getModel();
        if (devSet.getPrinterModelType().supportScanOnly()) {
            return new PrintPaperSizeCaps();
        }
        int size = this.printerTypeList.size();
        int paperSizeGroupID = -1;
        for (int i = 0; i < size; i++) {
            BrotherPrinterSpec$_PrinterType printerType = (BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i);
            if (printerType.model.equals(model)) {
                paperSizeGroupID = printerType.paperSizeGroupID;
            }
        }
        boolean isPDLA3 = devSet.getIsPDLA3();
        PrintPaperSizeCaps printPaperSizeCaps = new PrintPaperSizeCaps();
        if (paperSizeGroupID != 0) {
            if (paperSizeGroupID == 1) {
                printPaperSizeCaps.setA3Support();
                return printPaperSizeCaps;
            } else if (isPDLA3) {
                printPaperSizeCaps.setA3Support();
                return printPaperSizeCaps;
            }
        }
        printPaperSizeCaps.setA4Support();
        return printPaperSizeCaps;
    }

    /**
     * A listed model is always treated as inkjet. For an unlisted model, a PrinterModelType other
     * than UNDEFINED decides through isInkjet. An UNDEFINED type falls back to the flags, where a
     * color laser or a mono device counts as not inkjet. Photo and inkjet media follow that
     * answer, and normal paper is always offered.
     */
    public PrintPaperTypeCaps getPrintPaperTypeCaps(DevSet devSet) {
        String model = devSet.getModel();
        boolean colorLaser = devSet.getColorLaser();
        boolean color = devSet.getColor();
        PrinterModelType printerModelType = devSet.getPrinterModelType();
        if (devSet.getPrinterModelType().supportScanOnly()) {
            return new PrintPaperTypeCaps();
        }
        int size = this.printerTypeList.size();
        boolean listed = false;
        for (int i = 0; i < size; i++) {
            BrotherPrinterSpec$_PrinterType printerType = (BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i);
            if (printerType.model.equals(model)) {
                listed = true;
            }
        }
        boolean inkjet;
        if (!listed) {
            if (printerModelType != PrinterModelType.UNDEFINED) {
                inkjet = printerModelType.isInkjet();
            } else if (colorLaser || !color) {
                inkjet = false;
            } else {
                inkjet = true;
            }
        } else {
            inkjet = true;
        }
        PrintPaperTypeCaps printPaperTypeCaps = new PrintPaperTypeCaps();
        printPaperTypeCaps.mPhoto = inkjet;
        printPaperTypeCaps.mInkjet = inkjet;
        printPaperTypeCaps.mNormal = true;
        return printPaperTypeCaps;
    }

    /**
     * Builds the print spec for the current country and source. NFC and GCP connections go to
     * their own builders. Others may return the cached spec, then split into an inkjet path
     * (neither laser nor ES) driven by the model table and a laser or ES path driven by device
     * flags. Both then share the steps that filter sizes, pick the default size, fill duplex and
     * apply the ES overrides.
     */
    public BrotherPrinterSpec$PrinterSpec getPrinterSpec(PrinterConnectInfo printerConnectInfo) {
        if (printerConnectInfo.hasNfc()) {
            return getNfcPrinterSpec(printerConnectInfo);
        }
        if (printerConnectInfo.hasGCP()) {
            return getGCPPrinterSpec(printerConnectInfo);
        }
        String modelName = printerConnectInfo.getModelName();
        // The fallback is the first printer table row's name, so an empty name still finds a row.
        if (modelName.equals("")) {
            modelName = "default printer";
        }
        BrotherPrinterSpec$PrinterSpec printerSpec = instanceModel;
        // The cache is checked after the empty-name replacement, so an empty name matches a cached
        // spec built under the fallback name.
        if (printerSpec != null && printerSpec.getModel().equals(modelName) && !printerConnectInfo.hasES()) {
            return instanceModel;
        }
        List sizeList = new ArrayList();
        List mediaList = new ArrayList();
        List duplexList = new ArrayList();
        List colorList = new ArrayList();
        List densityList = new ArrayList();
        List feedModeList = new ArrayList();
        List borderList = new ArrayList();
        new ArrayList();
        int paperSizeGroupID;
        int printerKind;
        int jpegType;
        int defaultMedia;
        // Inkjet path. Example: an unlisted inkjet model in JP with source 0 takes the final row's
        // group, jpeg type and color setting, with media [0, 2, 1] and default media 0.
        if (!printerConnectInfo.hasLaser() && !printerConnectInfo.hasES()) {
            // Falls back to the last entry when the model is not listed
            BrotherPrinterSpec$_PrinterType printerType = null;
            for (int i = 0; i < this.printerTypeList.size(); i++) {
                printerType = (BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i);
                if (printerType.model.equals(modelName)) {
                    break;
                }
            }
            paperSizeGroupID = printerType.paperSizeGroupID;
            jpegType = printerType.jpegType;
            mediaList.clear();
            if (this.sourceType == 0) {
                mediaList.add(0);
                if (this.countryCode.equals("JP")) {
                    mediaList.add(2);
                }
                mediaList.add(1);
                defaultMedia = 0;
            } else {
                mediaList.add(1);
                defaultMedia = 1;
            }
            colorList.clear();
            // nSelColMon 0 offers only color 0, even for source 4. Any other value offers 0 and 1,
            // dropping 0 for source 4.
            if (printerType.nSelColMon == 0) {
                colorList.add(0);
            } else {
                if (this.sourceType != 4) {
                    colorList.add(0);
                }
                colorList.add(1);
            }
            borderList.clear();
            if (this.sourceType == 0) {
                borderList.add(0);
                borderList.add(1);
            }
            // A PDL device overrides the table values. Color follows isColorModel, jpegType
            // becomes 4, and the size group becomes 1 when any of isPDLA3, isPDLB4 or isPDLLedger
            // holds, otherwise 0.
            if (printerConnectInfo.hasPDL()) {
                colorList.clear();
                if (printerConnectInfo.isColorModel() && this.sourceType != 4) {
                    colorList.add(0);
                }
                colorList.add(1);
                if (!printerConnectInfo.isPDLA3() && !printerConnectInfo.isPDLB4() && !printerConnectInfo.isPDLLedger()) {
                    paperSizeGroupID = 0;
                } else {
                    paperSizeGroupID = 1;
                }
                printerKind = 0;
                jpegType = 4;
            } else {
                printerKind = 0;
            }
        } else {
            // Laser or ES path. printerKind is 2 only when none of ES, PS and PDL-laser is
            // reported, otherwise 1. The path uses size group 2, media [1] with default 1,
            // jpegType 0, and border 1 only for source 0.
            printerKind = !printerConnectInfo.hasES() && !printerConnectInfo.hasPS() && !printerConnectInfo.hasPDLLaser() ? 2 : 1;
            mediaList.clear();
            mediaList.add(1);
            colorList.clear();
            if (printerConnectInfo.isColorModel() && this.sourceType != 4) {
                colorList.add(0);
            }
            colorList.add(1);
            borderList.clear();
            if (this.sourceType == 0) {
                borderList.add(1);
            }
            paperSizeGroupID = 2;
            defaultMedia = 1;
            jpegType = 0;
        }
        // Applied again here so that the laser path, which set jpegType to 0, also ends at 4 for
        // PDL devices.
        if (printerConnectInfo.hasPDL()) {
            jpegType = 4;
        }
        sizeList.clear();
        // isAddIntoPaperSize drops ids the PDL-ink flags rule out, and table order is kept.
        for (int i = 0; i < this.paperSizeGroup.size(); i++) {
            BrotherPrinterSpec$_Group group = (BrotherPrinterSpec$_Group) this.paperSizeGroup.get(i);
            if ((group.containArea(this.countryCode) || group.areaCode.equals("")) && group.groupKey == paperSizeGroupID && group.source == this.sourceType && isAddIntoPaperSize(group.itemID, printerConnectInfo)) {
                sizeList.add(Integer.valueOf(group.itemID));
            }
        }
        // Default rows use type 0 on the inkjet path and type 1 on the laser or ES path. The first
        // matching row wins, and 0 is kept when none matches.
        int defaultPrinterType = !printerConnectInfo.hasES() && !printerConnectInfo.hasLaser() ? 0 : 1;
        int defaultPaperSize = 0;
        for (int i = 0; i < this.defaultPaperSizeGroup.size(); i++) {
            BrotherPrinterSpec$_DefaultItem defaultItem = (BrotherPrinterSpec$_DefaultItem) this.defaultPaperSizeGroup.get(i);
            if ((defaultItem.containArea(this.countryCode) || defaultItem.areaCode.equals("")) && defaultItem.printerType == defaultPrinterType && defaultItem.sourceType == this.sourceType) {
                defaultPaperSize = defaultItem.item;
                break;
            }
        }
        // 0 is always offered. Values 1 and 2 need a source other than 0 plus either a PS, PCL or
        // PDL device reporting duplex, or jpegType 3. Example: source 4 on an inkjet without PS,
        // PCL or PDL keeps [0] unless its row's jpegType is 3.
        duplexList.add(0);
        boolean hasPdl = printerConnectInfo.hasPS() || printerConnectInfo.hasPCL() || printerConnectInfo.hasPDL();
        if (hasPdl && printerConnectInfo.hasDuplex() && this.sourceType != 0) {
            duplexList.add(1);
            duplexList.add(2);
        } else if (this.sourceType != 0 && jpegType == 3) {
            duplexList.add(1);
            duplexList.add(2);
        }
        // ES replaces the options: media becomes empty while defaultMedia keeps the value set
        // above, color becomes [1], feed modes are 0 to 3, and densities run from 0 to 10, eleven
        // values.
        if (printerConnectInfo.hasES()) {
            mediaList.clear();
            colorList.clear();
            colorList.add(1);
            feedModeList.add(0);
            feedModeList.add(1);
            feedModeList.add(2);
            feedModeList.add(3);
            for (int density = 0; density <= 10; density++) {
                densityList.add(Integer.valueOf(density));
            }
        }
        List dpiList = getDpiList();
        return new BrotherPrinterSpec$PrinterSpec(this, modelName, printerKind, jpegType, feedModeList, densityList, colorList, duplexList, sizeList, mediaList, borderList, defaultPaperSize, defaultMedia, dpiList);
    }

    /**
     * Non-scanner devices get a default-constructed object. The last matching row sets scanTypeID,
     * which stays 0 for an unlisted model. Type 1 gives mono only, and anything else gives mono
     * and color.
     */
    public ScanColorCaps getScanColorCaps(DevSet devSet) {
        String model = devSet.getModel();
        if (!devSet.getScanner()) {
            return new ScanColorCaps();
        }
        int size = this.ScannerTypeList.size();
        int scanTypeID = 0;
        for (int i = 0; i < size; i++) {
            BrotherPrinterSpec$_ScannerType scannerType = (BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i);
            if (scannerType.model.equals(model)) {
                scanTypeID = scannerType.scanTypeID;
            }
        }
        ScanColorCaps scanColorCaps = new ScanColorCaps();
        if (scanTypeID != 1) {
            scanColorCaps.mMono = true;
            scanColorCaps.mColor = true;
        } else {
            scanColorCaps.mMono = true;
            scanColorCaps.mColor = false;
        }
        return scanColorCaps;
    }

    /**
     * duplexTypeID stays -1 for an unlisted model. 1 always enables duplex and 0 never does. Any
     * other value, -1 included, follows the device's scan-duplex flag.
     */
    public ScanDuplexCaps getScanDuplexCaps(DevSet devSet) {
        String model = devSet.getModel();
        boolean scanDuplex = devSet.getScanDuplex();
        if (!devSet.getScanner()) {
            return new ScanDuplexCaps();
        }
        int size = this.ScannerTypeList.size();
        int duplexTypeID = -1;
        for (int i = 0; i < size; i++) {
            BrotherPrinterSpec$_ScannerType scannerType = (BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i);
            if (scannerType.model.equals(model)) {
                duplexTypeID = scannerType.duplexTypeID;
            }
        }
        ScanDuplexCaps scanDuplexCaps = new ScanDuplexCaps();
        if (duplexTypeID != 0) {
            if (duplexTypeID == 1) {
                scanDuplexCaps.mSimplex = true;
                scanDuplexCaps.mDuplex = true;
                return scanDuplexCaps;
            } else if (scanDuplex) {
                scanDuplexCaps.mSimplex = true;
                scanDuplexCaps.mDuplex = true;
                return scanDuplexCaps;
            }
        }
        scanDuplexCaps.mSimplex = true;
        scanDuplexCaps.mDuplex = false;
        return scanDuplexCaps;
    }

    /**
     * paperSizeGroupID stays -1 for an unlisted model, and largeAdf uses the same 2910 and 4140
     * limits as getDocList.
     */
    public ScanPaperSizeCaps getScanPaperSizeCaps(DevSet devSet) {
        String model = devSet.getModel();
        if (!devSet.getScanner()) {
            return new ScanPaperSizeCaps();
        }
        int size = this.ScannerTypeList.size();
        int paperSizeGroupID = -1;
        for (int i = 0; i < size; i++) {
            BrotherPrinterSpec$_ScannerType scannerType = (BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i);
            if (scannerType.model.equals(model)) {
                paperSizeGroupID = scannerType.paperSizeGroupID;
            }
        }
        int scanADFSXWidthMax = devSet.getScanADFSXWidthMax();
        int scanADFSXHeightMax = devSet.getScanADFSXHeightMax();
        boolean largeAdf = scanADFSXWidthMax >= 2910 && scanADFSXHeightMax >= 4140;
        ScanPaperSizeCaps scanPaperSizeCaps = new ScanPaperSizeCaps();
        // Group 4 or 10 gives A3 and group 0 or 6 gives A4. Any other value, including -1, gives
        // A3 only when largeAdf holds. Example: an unlisted device reporting 3000 by 4200 gets
        // setA3Support.
        if (paperSizeGroupID != 0 && (paperSizeGroupID == 4 || paperSizeGroupID != 6 && (paperSizeGroupID == 10 || largeAdf))) {
            scanPaperSizeCaps.setA3Support();
        } else {
            scanPaperSizeCaps.setA4Support();
        }
        return scanPaperSizeCaps;
    }

    /**
     * Linear search of the scan size table by id. An unknown id throws "Undefined Scan
     * PaperSizeID" undeclared.
     */
    public BrotherPrinterSpec$PaperSizeDetail getScanPaperSizeDetail(int id) {
        try {
            for (int i = 0; i < this.scanPaperSizeList.size(); i++) {
                BrotherPrinterSpec$PaperSizeDetail detail = (BrotherPrinterSpec$PaperSizeDetail) this.scanPaperSizeList.get(i);
                if (detail.id == id) {
                    return detail;
                }
            }
            throw new Exception("Undefined Scan PaperSizeID");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the scan spec. NFC goes to getScanNfcPrinterSpec, and a cached spec with the same raw
     * name is returned as it is. Otherwise a device reporting a scanner is described from its
     * reported limits. A device that reports none must be listed in the scanner table, or a plain
     * Exception escapes undeclared.
     */
    public BrotherPrinterSpec$ScannerSpec getScannerSpec(PrinterConnectInfo printerConnectInfo) {
        try {
            if (printerConnectInfo.hasNfc()) {
                return getScanNfcPrinterSpec(printerConnectInfo);
            }
            String modelName = printerConnectInfo.getModelName();
            BrotherPrinterSpec$ScannerSpec scannerSpec = instanceScanModel;
            if (scannerSpec == null || !scannerSpec.getModel().equals(modelName)) {
                if (modelName.equals("")) {
                    modelName = "default Scanner";
                }
                ArrayList arrayList = new ArrayList();
                // Sizes here follow getDocList, the device limits, even for a listed model; the
                // model's table group affects only the default below. getDocList is recomputed for
                // every row and gives the same result each time.
                if (printerConnectInfo.hasScanner()) {
                    for (int i = 0; i < this.scanPaperSizeGroup.size(); i++) {
                        BrotherPrinterSpec$_Group group = (BrotherPrinterSpec$_Group) this.scanPaperSizeGroup.get(i);
                        if (group.groupKey == getDocList(printerConnectInfo)) {
                            arrayList.add(Integer.valueOf(group.itemID));
                        }
                    }
                    int documentSizeListType = checkSupportedDocumentSizeListType(modelName, printerConnectInfo);
                    // Groups 10 and 6 default to 0. Other groups get 2 in US or CA and 1
                    // elsewhere. Examples: a listed model in group 4 used in CA gets 2, and an
                    // unlisted device with small limits and auto document scan lands in group 6,
                    // so it gets 0.
                    int defaultPaperSize = documentSizeListType != 10 && documentSizeListType != 6
                            ? !this.countryCode.equals(mSLANGCODE_US) && !this.countryCode.equals(mSLANGCODE_CA) ? 1 : 2 : 0;
                    // On this path only scanTypeID comes from the table, from the last matching
                    // row. Corner, duplex and color-removal values are passed as 0.
                    int scanTypeID = 0;
                    for (int i = 0; i < this.ScannerTypeList.size(); i++) {
                        BrotherPrinterSpec$_ScannerType scannerType = (BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i);
                        if (scannerType.model.equals(modelName)) {
                            scanTypeID = scannerType.scanTypeID;
                        }
                    }
                    return new BrotherPrinterSpec$ScannerSpec(this, modelName, arrayList, defaultPaperSize, 0, scanTypeID, 0, 0, printerConnectInfo);
                }
                // Non-scanner path: the first matching row supplies the size group and every
                // per-model value passed to the spec.
                for (int i = 0; i < this.ScannerTypeList.size(); i++) {
                    BrotherPrinterSpec$_ScannerType scannerType = (BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i);
                    if (scannerType.model.equals(modelName)) {
                        for (int j = 0; j < this.scanPaperSizeGroup.size(); j++) {
                            BrotherPrinterSpec$_Group group = (BrotherPrinterSpec$_Group) this.scanPaperSizeGroup.get(j);
                            if (group.groupKey == scannerType.paperSizeGroupID) {
                                arrayList.add(Integer.valueOf(group.itemID));
                            }
                        }
                        int defaultPaperSize = -1;
                        // defaultPaperSize would stay -1 only if no row matched, but the
                        // empty-area rows always match.
                        for (int j = 0; j < this.scanDefaultPaperSizeGroup.size(); j++) {
                            BrotherPrinterSpec$_DefaultItem defaultItem = (BrotherPrinterSpec$_DefaultItem) this.scanDefaultPaperSizeGroup.get(j);
                            if (defaultItem.containArea(this.countryCode) || defaultItem.areaCode.equals("")) {
                                defaultPaperSize = defaultItem.item;
                                break;
                            }
                        }
                        return new BrotherPrinterSpec$ScannerSpec(this, modelName, arrayList, defaultPaperSize, scannerType.CornerID, scannerType.scanTypeID, scannerType.duplexTypeID, scannerType.gColorRemoveID, printerConnectInfo);
                    }
                }
                // Reached only when the model is missing from the scanner table. The message-less
                // Exception goes out through sneakyThrow.
                throw new Exception();
            }
            return instanceScanModel;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * isADS12Model and isADS1Model make exact, case-sensitive membership tests of the connection's
     * model name.
     */
    public boolean isADS12Model(PrinterConnectInfo printerConnectInfo) {
        String modelName = printerConnectInfo.getModelName();
        for (String name : (List<String>) this.mADS12List) {
            if (name.equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isADS1Model(PrinterConnectInfo printerConnectInfo) {
        String modelName = printerConnectInfo.getModelName();
        for (String name : (List<String>) this.mADS1List) {
            if (name.equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that the device at devSet's IP still reports the same model. It builds a fresh
     * DevSet, attaches a varbind holding a fixed object identifier and an AsnOctets made from the
     * address, and lets FindDevice.checkDeviceModelName fill in the model. An address that does
     * not resolve gives false after printing the stack trace. getByName resolves host names, which
     * can block on a name lookup.
     */
    public boolean isAvailable(DevSet devSet) {
        DevSet devSet2 = new DevSet();
        devSet2.set();
        AsnOctets asnOctets;
        try {
            asnOctets = new AsnOctets(InetAddress.getByName(devSet.getIp()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            return false;
        }
        devSet2.set(new varbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", asnOctets));
        new FindDevice().checkDeviceModelName(devSet2);
        String model;
        try {
            // A NullPointerException from getModel is treated as no answer from the device.
            model = devSet2.getModel();
        } catch (NullPointerException unused) {
            return false;
        }
        // The model must begin with the prefix word, mszBROTHER_IN_MODEL_NAME without its space,
        // and then equal devSet's model exactly.
        if (!model.startsWith("Brother")) {
            return false;
        }
        return model.equals(devSet.getModel());
    }

    /**
     * Exact, case-sensitive membership test against mBHMini13List.
     */
    public boolean isBHMini13Model(PrinterConnectInfo printerConnectInfo) {
        String modelName = printerConnectInfo.getModelName();
        for (String name : (List<String>) this.mBHMini13List) {
            if (name.equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive membership test against mBHS15List.
     */
    public boolean isBHS15Model(PrinterConnectInfo printerConnectInfo) {
        String modelName = printerConnectInfo.getModelName();
        for (String name : (List<String>) this.mBHS15List) {
            if (name.equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any PrinterModelType other than UNKNOWN decides directly through isInkjet. Only UNKNOWN
     * falls back to the lists, where a printer table row or an ink-mono entry makes the model
     * inkjet. This method compares with UNKNOWN, while getPrintPaperTypeCaps compares with
     * UNDEFINED.
     */
    public boolean isInkModel(DevSet devSet) {
        String model = devSet.getModel();
        PrinterModelType printerModelType = devSet.getPrinterModelType();
        if (printerModelType != PrinterModelType.UNKNOWN) {
            return printerModelType.isInkjet();
        }
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i)).model.equals(model)) {
                return true;
            }
        }
        for (String name : (List<String>) this.inkMonoPSPrinterList) {
            if (name.equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * equals is called on the list entry, so a null model gives false.
     */
    public boolean isIrregularPSModel(String model) {
        for (int i = 0; i < this.irregularPSPrinterList.size(); i++) {
            if (((String) this.irregularPSPrinterList.get(i)).equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any model in the printer table.
     */
    public boolean isJpegPrint(DevSet devSet) {
        String model = devSet.getModel();
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i)).model.equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same printer table membership test, taking a bare name.
     */
    @Deprecated
    public boolean isJpegPrintModel(String model) {
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i)).model.equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the model reports neither PS nor PDL and is absent from the printer table.
     */
    public boolean isPCLModel(boolean hasPS, boolean hasPDL, String model) {
        if (hasPS || hasPDL) {
            return false;
        }
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i)).model.equals(model)) {
                return false;
            }
        }
        return true;
    }

    /**
     * PCL printing applies to mono devices that report the HBP flag.
     */
    public boolean isPCLPrint(DevSet devSet) {
        return !devSet.getColor() && devSet.getHBP();
    }

    public boolean isPDLPrint(DevSet devSet) {
        return devSet.getPDL();
    }

    public boolean isPSPrint(DevSet devSet) {
        return devSet.getEmulation();
    }

    public boolean isScan(DevSet devSet) {
        return devSet.getScanner();
    }

    /**
     * PS or PDL devices are valid whatever their name; other devices must be in the printer table.
     */
    public boolean isValidModel(PrinterConnectInfo printerConnectInfo) {
        if (printerConnectInfo.hasPS() || printerConnectInfo.hasPDL()) {
            return true;
        }
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i)).model.equals(printerConnectInfo.getModelName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emulation, PDL or a table entry makes a device valid. Otherwise only a mono device with HBP
     * that is not scan-only qualifies.
     */
    public boolean isValidPrinterModel(DevSet devSet) {
        if (devSet.getEmulation()) {
            return true;
        }
        if (devSet.getPDL()) {
            return true;
        }
        for (int i = 0; i < this.printerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_PrinterType) this.printerTypeList.get(i)).model.equals(devSet.getModel())) {
                return true;
            }
        }
        return (devSet.getPrinterModelType().supportScanOnly() || devSet.getColor() || !devSet.getHBP()) ? false : true;
    }

    /**
     * A device reporting a scanner is valid whatever its name; other devices must be in the
     * scanner table.
     */
    public boolean isValidScannerModel(DevSet devSet) {
        if (devSet.getScanner()) {
            return true;
        }
        for (int i = 0; i < this.ScannerTypeList.size(); i++) {
            if (((BrotherPrinterSpec$_ScannerType) this.ScannerTypeList.get(i)).model.equals(devSet.getModel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Affects only the next GCP spec build, where it decides whether paperSizeFlag is updated.
     */
    public void setBackFromSelect(boolean backFromSelect) {
        this.backFromSelect = backFromSelect;
    }

    /**
     * Sets only the source. Table filters compare it with the group source column, and 0 and 4
     * change the option lists.
     */
    public void setConditionCode(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Sets only the country. It must be called before the paths that call countryCode.equals.
     */
    public void setConditionCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Sets both conditions. The change affects only specs built afterwards, not a cached spec
     * returned by getPrinterSpec or getScannerSpec.
     */
    public void setConditionCode(String countryCode, int sourceType) {
        this.countryCode = countryCode;
        this.sourceType = sourceType;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the original throwable
        // propagates as it is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...), and the method never returns normally.
        throw (T) thrown;
    }
}
