/*
 * Converts between printer capability option names and the integer setting codes kept in
 * PrinterConnectInfo, in both directions, for XPS-style and PPD-style capabilities. The
 * constructor fills two lookup tables of rows, one per style; after that nothing in this class
 * changes them. getXpsGcpSpec and getGcpPpdSpec scan capability arrays against a table and return,
 * per option group, the list of supported codes plus a caps format. setXpsGcpSpec and
 * setGcpPpdSpec turn the chosen codes back into key/name/type maps. The caps format picked on read
 * should come back on write, because it selects both the key names and the table rows used.
 */
package com.obvovan.mfc.brprint.gcpprint;

import com.obvovan.mfc.brprint.generic.PrinterConnectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance builds its own two tables in the constructor, and every lookup scans them front to
 * back. Row order therefore decides which row wins when several rows share a group key and code.
 */
public class GoogleClouedPrinterSpecs {
    /**
     * Paper size codes stored in the table rows and in PrinterConnectInfo. One code can have
     * several rows: B5 has two XPS rows, and A3 and ledger each have two PPD rows.
     */
    public static final int PrintSetting_SIZE_46 = 0;
    public static final int PrintSetting_SIZE_L = 1;
    public static final int PrintSetting_SIZE_LETTER = 2;
    public static final int PrintSetting_SIZE_A4 = 3;
    public static final int PrintSetting_SIZE_LEGAL = 4;
    public static final int PrintSetting_SIZE_A3 = 5;
    public static final int PrintSetting_SIZE_LEDGER = 6;
    public static final int PrintSetting_SIZE_B4 = 7;
    public static final int PrintSetting_SIZE_HAGAKI = 8;
    public static final int PrintSetting_SIZE_B5 = 9;
    public static final int PrintSetting_SIZE_2L = 12;
    /**
     * Media type codes shared by the XPS and PPD tables.
     */
    public static final int PrintSetting_PHOTOPAPER = 0;
    public static final int PrintSetting_PLANEPAPER = 1;
    public static final int PrintSetting_INKJETPAPER = 2;
    /**
     * Color codes, used by the XPS PageOutputColor rows and by the three PPD color groups.
     */
    public static final int PRINT_SETTING_COLOR = 0;
    public static final int PRINT_SETTING_MONO = 1;
    /**
     * Duplex codes. In the XPS table each code appears twice, once with caps type XPS and once
     * with XPS_PRIVATE.
     */
    public static final int PrintSetting_SIMPLEX = 0;
    public static final int PrintSetting_DUPLEX_LONGEDGE = 1;
    public static final int PrintSetting_DUPLEX_SHORTEDGE = 2;
    /**
     * Border codes. Note that the XPS name psk_None maps to BORDER_HAVE and psk_Borderless to
     * BORDER_LESS.
     */
    public static final int PRINTSETTING_BORDER_LESS = 0;
    public static final int PRINTSETTING_BORDER_HAVE = 1;

    /**
     * Feed mode codes, used only by the ns0000_JobPaperType rows.
     */
    public static final int PrinterSpec_PJ_FEED_MODE_FREE = 0;
    public static final int PrinterSpec_PJ_FEED_MODE_FIXEDPAGE = 1;
    public static final int PrinterSpec_PJ_FEED_MODE_ENDOFPAGE = 2;
    public static final int PrinterSpec_PJ_FEED_MODE_ENDOFPAGERETRACT = 3;
    /**
     * Density codes 0 to 10, each with one row named ns0000_-N where N is the code.
     */
    public static final int PrinterSpec_PJ_DENSITY_ZERO = 0;
    public static final int PrinterSpec_PJ_DENSITY_ONE = 1;
    public static final int PrinterSpec_PJ_DENSITY_TWO = 2;
    public static final int PrinterSpec_PJ_DENSITY_THREE = 3;
    public static final int PrinterSpec_PJ_DENSITY_FOUR = 4;
    public static final int PrinterSpec_PJ_DENSITY_FIVE = 5;
    public static final int PrinterSpec_PJ_DENSITY_SIX = 6;
    public static final int PrinterSpec_PJ_DENSITY_SEVEN = 7;
    public static final int PrinterSpec_PJ_DENSITY_EIGHT = 8;
    public static final int PrinterSpec_PJ_DENSITY_NINE = 9;
    public static final int PrinterSpec_PJ_DENSITY_TEN = 10;

    /**
     * The index of each key here is the case number in getXpsInfoList, so reordering this array
     * sends lists to the wrong setters. Indices 5 to 7 are the namespace keys that force the
     * XPS_NS format.
     */
    private final String[] infoXpsKinds = { KEY_OUTCOLOR,
            KEY_DUPLEX,
            KEY_MEDIASIZE,
            KEY_MEDIATYPE, KEY_BORDER,
            KEY_JOBPAPER,
            KEY_DENSITY,
            KEY_NS_MEDIATYPE};

    /**
     * The index of each key here is the case number in getPpdInfoList. Indices 4 to 6 are the
     * groups that switch the format to PPD_CUPS or PPD_PS, so their order matters.
     */
    private final String[] infoPpdKinds = { COLORMODEL,
            PPD_DUPLEX,
            PAGESIZE, PPD_MEDIATYPE,
            BR_MONOCOLOR,
            BR_MEDIATYPE,
            BR_PRINTQUARITY};

    /**
     * getSettingName strips this many leading characters from a capability name. The other three
     * values equal the exact lengths of KEY_JOBPAPER (19), KEY_DENSITY (22) and KEY_NS_MEDIATYPE
     * (26), so those keys are kept whole.
     */
    private static final int START_PSK_POSITION = 4;
    private static final int START_JOBPAPER_POSITION = 19;
    private static final int START_DENSITY_POSITION = 22;
    private static final int START_NS_BRMediaType_POSITION = 26;
    /**
     * Used to turn stored row names into outbound names: underscores become colons, then hyphens
     * become underscores.
     */
    public static final String UNDERLINE = "_";
    private static final String COLON = ":";
    private static final String MIDLINE = "-";
    /**
     * PPD page size names whose presence marks a printer as PPD_CUPS in setPpdCapsType.
     */
    private static final String CPUS_TABLOID = "Tabloid.LongGrain";
    private static final String CPUS_A3 = "A3.ShortGrain";
    /**
     * Sentinel meaning no value is set. Every set* method skips a setting that equals 100.
     */
    private static final int DEFAULT_VALUE = 100;
    /**
     * Caps format codes. getSettedItemName treats 1000 to 1999 as XPS and 2000 and above as PPD;
     * any value below 1000 yields an empty map.
     */
    private static final int XPS = 1000;
    private static final int XPS_BR = 1001;
    private static final int XPS_NS = 1002;
    private static final int XPS_PRIVATE = 1003;
    /**
     * Keys of each outbound setting map: the group key, the option name and the capability type.
     */
    private static final String KEY = "key";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final int PPD = 2000;
    private static final int PPD_CUPS = 2001;
    private static final int PPD_PS = 2002;

    /**
     * Checked by setPpdCapsType. No row in optionPpdGroup carries this name.
     */
    private static final String PS_B5 = "EnvISOB5"; //defined fot ppd
    /**
     * Namespace B5 name. Finding it in a capability switches the caps type to XPS_NS through
     * getXpsCapsType.
     */
    private static final String NS_B5 = "ns0000_EnvISOB5";
    private static final String BR_INKJET = "brpsk_Inkjet";
    /**
     * Private duplex names, compared whole, including the parenthesized parameter. Finding one
     * switches the caps type to XPS_PRIVATE.
     */
    private static final String NS_DUPLEX_ONESIDEED = "psk_OneSided ()";
    private static final String NS_DUPLEX_TWOSIDEED_LONG = "psk_TwoSidedLongEdge (psk_DuplexMode:Automatic;)";
    private static final String NS_DUPLEX_TWOSIDEED_SHORT = "psk_TwoSidedShortEdge (psk_DuplexMode:Automatic;)";

    /**
     * PPD group keys used instead of MediaType and ColorModel when the format is PPD_CUPS or
     * PPD_PS.
     */
    private static final String BR_MONOCOLOR = "BRMonoColor";
    private static final String BR_MEDIATYPE = "BRMediaType";
    private static final String BR_PRINTQUARITY = "BRPrintQuality";

    /**
     * XPS group keys as they look after getSettingName. The ns0000 keys are matched whole.
     */
    private static final String KEY_MEDIASIZE = "PageMediaSize";
    private static final String KEY_MEDIATYPE = "PageMediaType";
    private static final String KEY_NS_MEDIATYPE = "ns0000_DocumentBRMediaType";

    private static final String KEY_DUPLEX = "JobDuplexAllDocumentsContiguously";
    private static final String KEY_JOBPAPER = "ns0000_JobPaperType";
    private static final String KEY_DENSITY = "ns0000_DocumentDensity";
    private static final String KEY_BORDER = "PageBorderless";
    private static final String KEY_OUTCOLOR = "PageOutputColor";
    private static final String KEY_COPIES = "JobCopiesAllDocuments";
    /**
     * Capability types. Only FEATURE entries are scanned for options, and PARAMETERDEF marks the
     * copies parameter.
     */
    private static final String FEATURE = "Feature";
    private static final String PARAMETERDEF = "ParameterDef";

    private static final String COLORMODEL = "ColorModel";
    private static final String PPD_MEDIATYPE = "MediaType";
    private static final String PPD_DUPLEX = "Duplex";
    private static final String PAGESIZE = "PageSize";

    /**
     * Row tables, both filled only in the constructor: XPS rows in the first, PPD rows in the
     * second. Elements are PrinterOptionGroup, cast on every read.
     */
    private final List optionGroup = new ArrayList();
    private final List optionPpdGroup = new ArrayList();


    /**
     * Row order below is the lookup order. For example, psk_JISB5 comes before the namespace B5
     * row, so an XPS-format fallback for B5 finds psk_JISB5 first.
     */
    public GoogleClouedPrinterSpecs() {
        super();
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_NorthAmerica4x6", PrintSetting_SIZE_46));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_JapanLPhoto", PrintSetting_SIZE_L));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_NorthAmericaLetter", PrintSetting_SIZE_LETTER));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_ISOA4", PrintSetting_SIZE_A4));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_NorthAmericaLegal", PrintSetting_SIZE_LEGAL));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_ISOA3", PrintSetting_SIZE_A3));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_NorthAmericaTabloid", PrintSetting_SIZE_LEDGER));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_JISB4", PrintSetting_SIZE_B4));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_JapanHagakiPostcard", PrintSetting_SIZE_HAGAKI));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_JISB5", PrintSetting_SIZE_B5));
        // Same code as psk_JISB5. A printer listing both options gets 9 twice in its paper size
        // list.
        optionGroup.add(new PrinterOptionGroup(XPS_NS,KEY_MEDIASIZE, FEATURE, NS_B5, PrintSetting_SIZE_B5));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIASIZE, FEATURE, "psk_Japan2LPhoto", PrintSetting_SIZE_2L));

        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIATYPE, FEATURE, "psk_PhotographicGlossy", PrintSetting_PHOTOPAPER));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIATYPE, FEATURE, "psk_Plain", PrintSetting_PLANEPAPER));
        optionGroup.add(new PrinterOptionGroup(XPS,KEY_MEDIATYPE, FEATURE, "psk_Inkjet", PrintSetting_INKJETPAPER));

        // The namespace media type group has only the plain paper row.
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_NS_MEDIATYPE, FEATURE, "ns0000_Plain", PrintSetting_PLANEPAPER));

        // Same code as psk_Inkjet under caps type XPS_BR. A printer offering this name is switched
        // to XPS_BR.
        optionGroup.add(new PrinterOptionGroup(XPS_BR, KEY_MEDIATYPE, FEATURE, BR_INKJET, PrintSetting_INKJETPAPER));

        optionGroup.add(new PrinterOptionGroup(XPS, KEY_OUTCOLOR, FEATURE, "psk_Monochrome", PRINT_SETTING_MONO));
        optionGroup.add(new PrinterOptionGroup(XPS, KEY_OUTCOLOR, FEATURE, "psk_Color", PRINT_SETTING_COLOR));

        optionGroup.add(new PrinterOptionGroup(XPS, KEY_DUPLEX, FEATURE, "psk_OneSided", PrintSetting_SIMPLEX));
        optionGroup.add(new PrinterOptionGroup(XPS, KEY_DUPLEX, FEATURE, "psk_TwoSidedLongEdge", PrintSetting_DUPLEX_LONGEDGE));
        optionGroup.add(new PrinterOptionGroup(XPS, KEY_DUPLEX, FEATURE, "psk_TwoSidedShortEdge", PrintSetting_DUPLEX_SHORTEDGE));

        // Private duplex rows mirror the three standard ones. Short edge is listed before long
        // edge here, which sets their order in a read list.
        optionGroup.add(new PrinterOptionGroup(XPS_PRIVATE, KEY_DUPLEX, FEATURE, NS_DUPLEX_ONESIDEED, PrintSetting_SIMPLEX));
        optionGroup.add(new PrinterOptionGroup(XPS_PRIVATE, KEY_DUPLEX, FEATURE, NS_DUPLEX_TWOSIDEED_SHORT, PrintSetting_DUPLEX_SHORTEDGE));
        optionGroup.add(new PrinterOptionGroup(XPS_PRIVATE, KEY_DUPLEX, FEATURE, NS_DUPLEX_TWOSIDEED_LONG, PrintSetting_DUPLEX_LONGEDGE));

        // psk_None means a border is kept, so it maps to BORDER_HAVE.
        optionGroup.add(new PrinterOptionGroup(XPS, KEY_BORDER, FEATURE, "psk_None", PRINTSETTING_BORDER_HAVE));
        optionGroup.add(new PrinterOptionGroup(XPS, KEY_BORDER, FEATURE, "psk_Borderless", PRINTSETTING_BORDER_LESS));

        // Job paper rows exist only under XPS_NS. Outbound, they are reached by the exact match or
        // else by the caps-type-free fallback.
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_JOBPAPER, FEATURE, "ns0000_CutSheet", PrinterSpec_PJ_FEED_MODE_FREE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_JOBPAPER, FEATURE, "ns0000_Roll", PrinterSpec_PJ_FEED_MODE_FIXEDPAGE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_JOBPAPER, FEATURE, "ns0000_PerforatedRoll", PrinterSpec_PJ_FEED_MODE_ENDOFPAGE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_JOBPAPER, FEATURE, "ns0000_PerforatedRollRetract", PrinterSpec_PJ_FEED_MODE_ENDOFPAGERETRACT));

        // Outbound, ns0000_-3 becomes ns0000:-3 and then ns0000:_3, since hyphens turn into
        // underscores after the colon step.
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-0", PrinterSpec_PJ_DENSITY_ZERO));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-1", PrinterSpec_PJ_DENSITY_ONE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-2", PrinterSpec_PJ_DENSITY_TWO));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-3", PrinterSpec_PJ_DENSITY_THREE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-4", PrinterSpec_PJ_DENSITY_FOUR));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-5", PrinterSpec_PJ_DENSITY_FIVE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-6", PrinterSpec_PJ_DENSITY_SIX));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-7", PrinterSpec_PJ_DENSITY_SEVEN));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-8", PrinterSpec_PJ_DENSITY_EIGHT));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-9", PrinterSpec_PJ_DENSITY_NINE));
        optionGroup.add(new PrinterOptionGroup(XPS_NS, KEY_DENSITY, FEATURE, "ns0000_-10", PrinterSpec_PJ_DENSITY_TEN));

        // Must run in the constructor, since getGcpPpdSpec and getSettedPpdItemName read the PPD
        // table.
        setOptionPpdGroup();
    }

    /**
     * One table row: the caps format it belongs to, the option group key, the capability type
     * (always FEATURE in these tables), the option name and the integer code. Fields are public
     * and are read directly by the outer class.
     */
    private class PrinterOptionGroup {
        public int capsType;
        public String groupKey;
        public String type;
        public String name;
        public int value;

        public PrinterOptionGroup(int capsType, String groupKey, String type, String name, int value) {
            this.capsType = capsType;
            this.groupKey = groupKey;
            this.type = type;
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Fills the PPD table. PPD rows, unlike XPS rows, are sent out with their names unchanged.
     */
    private void setOptionPpdGroup() {
        optionPpdGroup.add(new PrinterOptionGroup(PPD, COLORMODEL, FEATURE, "Gray", PRINT_SETTING_MONO));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, COLORMODEL, FEATURE, "RGB", PRINT_SETTING_COLOR));

        optionPpdGroup.add(new PrinterOptionGroup(PPD, PPD_DUPLEX, FEATURE, "None", PrintSetting_SIMPLEX));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PPD_DUPLEX, FEATURE, "DuplexNoTumble", PrintSetting_DUPLEX_LONGEDGE));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PPD_DUPLEX, FEATURE, "DuplexTumble", PrintSetting_DUPLEX_SHORTEDGE));

        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "4x6", PrintSetting_SIZE_46));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "3.5x5", PrintSetting_SIZE_L));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "Letter", PrintSetting_SIZE_LETTER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "A4", PrintSetting_SIZE_A4));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "Legal", PrintSetting_SIZE_LEGAL));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "A3", PrintSetting_SIZE_A3));
        // The CUPS page size rows share codes with the plain A3 and Tabloid rows. When one of them
        // is matched, setPpdCapsType switches the format to PPD_CUPS.
        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, PAGESIZE, FEATURE, CPUS_A3, PrintSetting_SIZE_A3));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "Tabloid", PrintSetting_SIZE_LEDGER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, PAGESIZE, FEATURE, CPUS_TABLOID, PrintSetting_SIZE_LEDGER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "B4", PrintSetting_SIZE_B4));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "A6", PrintSetting_SIZE_HAGAKI));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PAGESIZE, FEATURE, "B5", PrintSetting_SIZE_B5));

        optionPpdGroup.add(new PrinterOptionGroup(PPD, PPD_MEDIATYPE, FEATURE, "photographic-glossy", PrintSetting_PHOTOPAPER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PPD_MEDIATYPE, FEATURE, "stationery", PrintSetting_PLANEPAPER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD, PPD_MEDIATYPE, FEATURE, "stationery-inkjet", PrintSetting_INKJETPAPER));

        // BRMediaType rows exist only under PPD_CUPS. A PPD_PS lookup misses the exact match and
        // falls back to these rows.
        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, BR_MEDIATYPE, FEATURE, "Glossy", PrintSetting_PHOTOPAPER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, BR_MEDIATYPE, FEATURE, "Plain", PrintSetting_PLANEPAPER));
        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, BR_MEDIATYPE, FEATURE, "Inkjet", PrintSetting_INKJETPAPER));

        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, BR_MONOCOLOR, FEATURE, "Mono", PRINT_SETTING_MONO));
        optionPpdGroup.add(new PrinterOptionGroup(PPD_CUPS, BR_MONOCOLOR, FEATURE, "Color", PRINT_SETTING_COLOR));

        // BRPrintQuality rows are the only PPD_PS rows, so color is the only group with an exact
        // PPD_PS match.
        optionPpdGroup.add(new PrinterOptionGroup(PPD_PS, BR_PRINTQUARITY, FEATURE, "Black", PRINT_SETTING_MONO));
        optionPpdGroup.add(new PrinterOptionGroup(PPD_PS, BR_PRINTQUARITY, FEATURE, "Color", PRINT_SETTING_COLOR));

    }


    /**
     * Dispatches on the caps format range. It returns a new empty map when the format is below
     * 1000, and callers add even an empty map to their list.
     */
    private Map getSettedItemName(String key, int value, int capsFormat) {
        Map setObj = new HashMap();
        if((capsFormat >= XPS) && (capsFormat < PPD)) {
            setObj = getSettedXpsItemName(key, value, capsFormat);
        } else if (capsFormat >= PPD) {
            setObj = getSettedPpdItemName(key, value, capsFormat);
        }
        return setObj;
    }

    // count is the index into infoXpsKinds
    private PrinterConnectInfo getXpsInfoList(PrinterConnectInfo setInfo, int count, List infoValueList) {
        // count is the position in infoXpsKinds. Positions outside 0 to 7 change nothing.
        switch (count) {
        case 0:
            setInfo.setGCPColorSupportList(infoValueList);
            break;
        case 1:
            setInfo.setGCPDuplxSupportList(infoValueList);
            break;
        case 2:
            setInfo.setGCPPaperSizeSupportList(infoValueList);
            break;
        case 3:
            setInfo.setGCPMediaTypeSupportList(infoValueList);
            break;
        case 4:
            setInfo.setGCPBorderSupportList(infoValueList);
            break;
        case 5:
            setInfo.setGCPFeedModeSupportList(infoValueList);
            setInfo.setGCPCapsFormat(XPS_NS);
            break;
        case 6:
            // The density list is sorted ascending in place. Because the list comes from the map,
            // the caller's list object is sorted too.
            Collections.sort(infoValueList);
            setInfo.setGCPDensitySupportList(infoValueList);
            setInfo.setGCPCapsFormat(XPS_NS);
            break;
        // This case shares the media type setter with case 3. Since it runs later in
        // getXpsSetInfo's loop, the namespace list replaces a standard one when both exist.
        case 7:
            Collections.sort(infoValueList);
            setInfo.setGCPMediaTypeSupportList(infoValueList);
            setInfo.setGCPCapsFormat(XPS_NS);
            break;
        default:
        }
        return setInfo;
    }

    // count is the index into infoPpdKinds
    private PrinterConnectInfo getPpdInfoList(PrinterConnectInfo setInfo, int count, List infoValueList) {
        // count is the position in infoPpdKinds. Cases 4 to 6 replace the lists set by cases 0 and
        // 3 and rewrite the caps format.
        switch (count) {
        case 0:
            setInfo.setGCPColorSupportList(infoValueList);
            break;
        case 1:
            setInfo.setGCPDuplxSupportList(infoValueList);
            break;
        case 2:
            setInfo.setGCPPaperSizeSupportList(infoValueList);
            break;
        case 3:
            setInfo.setGCPMediaTypeSupportList(infoValueList);
            break;
        // A BRMonoColor group switches to PPD_CUPS and replaces any ColorModel list from case 0.
        case 4:
            setInfo.setGCPCapsFormat(PPD_CUPS);
            setInfo.setGCPColorSupportList(infoValueList);
            break;
        case 5:
            {
                // PPD_PS is kept rather than downgraded to PPD_CUPS. Any other format becomes
                // PPD_CUPS.
                int capsFormat = setInfo.getGCPCapsFormat();
                if (capsFormat != PPD_PS) {
                    setInfo.setGCPCapsFormat(PPD_CUPS);
                }
                setInfo.setGCPMediaTypeSupportList(infoValueList);
                break;
            }
        case 6:
            // Case 6 runs last in getPpdSetInfo's loop, so a printer with both BRMediaType and
            // BRPrintQuality ends as PPD_PS.
            setInfo.setGCPCapsFormat(PPD_PS);
            setInfo.setGCPColorSupportList(infoValueList);
            break;
        default:
        }
        return setInfo;
    }

    /**
     * First looks for a row matching caps format, group key and code. If none, it takes the first
     * row with the same key and code under any caps format. With no match at all it returns an
     * empty map with no type entry.
     */
    private Map getSettedXpsItemName(String key, int value, int capsFormat) {

        Map settedNameMap = new HashMap();
        String resourceName = "";
        String type = "";
        boolean isBRSET = false;
        boolean isEsetList = false;
        for (int i = 0; i < optionGroup.size(); i++) {
            PrinterOptionGroup group = (PrinterOptionGroup) optionGroup.get(i);
            if((group.capsType == capsFormat) && (group.groupKey.equals(key)) && (group.value == value)) {
                isBRSET = true;
                resourceName = group.name;
                settedNameMap.put(KEY, key);
                // For example, under XPS_NS with code 9 the exact match is ns0000_EnvISOB5, sent
                // as ns0000:EnvISOB5. Swapping the two replace calls would turn the new
                // underscores into colons as well.
                settedNameMap.put(NAME, resourceName.replace(UNDERLINE, COLON).replace(MIDLINE, UNDERLINE));
                type = (String) group.type;
                break;
            }
        }
        // For example, XPS_NS with A4 has no XPS_NS row, so psk_ISOA4 is used and sent as
        // psk:ISOA4.
        if(!isBRSET) {
            // fall back to a match that ignores the caps type
            for (int ix = 0; ix < optionGroup.size(); ix++) {
                PrinterOptionGroup group = (PrinterOptionGroup) optionGroup.get(ix);
                if((group.groupKey.equals(key)) && (group.value == value)) {
                    isEsetList = true;
                    resourceName = group.name;
                    settedNameMap.put(KEY, key);
                    settedNameMap.put(NAME, resourceName.replace(UNDERLINE, COLON).replace(MIDLINE, UNDERLINE));
                    type = (String) group.type;
                    break;
                }
            }
            // The map here is still empty, so no TYPE entry is written.
            if (!isEsetList) {
                return settedNameMap;
            }
        }
        settedNameMap.put(TYPE, type);
        return settedNameMap;
    }

    /**
     * Same two-pass lookup as the XPS version, over the PPD table and without renaming. For
     * example, PPD_PS with BRMediaType and code 1 falls back to the PPD_CUPS row named Plain.
     */
    private Map getSettedPpdItemName(String key, int value, int capsFormat) {

        Map settedNameMap = new HashMap();
        String resourceName = "";
        String type = "";
        boolean isMatched = false;
        for (int i = 0; i < optionPpdGroup.size(); i++) {
            PrinterOptionGroup group = (PrinterOptionGroup) optionPpdGroup.get(i);
            if((group.capsType == capsFormat) && (group.groupKey.equals(key)) && (group.value == value)) {
                isMatched = true;
                resourceName = group.name;
                settedNameMap.put(KEY, key);
                settedNameMap.put(NAME, resourceName);
                type = (String) group.type;
                break;
            }
        }
        if (!isMatched) {
            // fall back to a match that ignores the caps type
            boolean isFallbackMatched = false;
            for (int ix = 0; ix < optionPpdGroup.size(); ix++) {
                PrinterOptionGroup group = (PrinterOptionGroup) optionPpdGroup.get(ix);
                if ((group.groupKey.equals(key)) && (group.value == value)) {
                    isFallbackMatched = true;
                    resourceName = group.name;
                    settedNameMap.put(KEY, key);
                    settedNameMap.put(NAME, resourceName);
                    type = (String) group.type;
                    break;
                }
            }
            if (!isFallbackMatched) {
                return settedNameMap;
            }
        }
        settedNameMap.put(TYPE, type);
        return settedNameMap;
    }

    /**
     * Turns a capability name into the group key used by the XPS table. The three ns0000 keys are
     * kept whole, but only when both their length and text match. Any other name of at least four
     * characters loses its first four. Shorter names give an empty string, which matches no row.
     */
    private String getSettingName(String keyName) {
        String settingName = "";
        int keyNameSize = keyName.length();
        int psk_start_position = START_PSK_POSITION;
        int job_start_position = START_JOBPAPER_POSITION;
        int density_start_position = START_DENSITY_POSITION;
        int ns_Mediatype_start_position = START_NS_BRMediaType_POSITION;
        if ((keyNameSize == job_start_position) && keyName.equals(KEY_JOBPAPER)) {
            settingName = keyName;
        } else if ((keyNameSize == density_start_position) && keyName.equals(KEY_DENSITY)) {
            settingName = keyName;
        } else if ((keyNameSize == ns_Mediatype_start_position) && keyName.equals(KEY_NS_MEDIATYPE)) {
            settingName = keyName;
        } else if (keyNameSize >= psk_start_position){
            // For example, psk:PageMediaSize (17 characters) becomes PageMediaSize.
            settingName = keyName.substring(psk_start_position);
        }
        return settingName;
    }

    /**
     * Returns the group's own caps type for Brother, namespace and private
     * duplex options, otherwise the given caps type.
     */
    private int getXpsCapsType(PrinterOptionGroup group, int capsType) {
        // The last matching row seen in getXpsGcpSpec's scan decides the result, so a printer with
        // both the B5 and the inkjet extension ends with whichever row is matched later.
        if (group.name.equals(BR_INKJET) || group.name.equals(NS_B5)) {
            capsType = group.capsType;
        } else if (group.name.equals(NS_DUPLEX_ONESIDEED) || group.name.equals(NS_DUPLEX_TWOSIDEED_SHORT) || group.name.equals(NS_DUPLEX_TWOSIDEED_LONG)) {
            capsType = group.capsType;
        }
        return capsType;
    }

    /**
     * Only rows with these names switch the PPD caps type. Any other matched row leaves the
     * running value unchanged.
     */
    private int setPpdCapsType(PrinterOptionGroup group, int capsType) {
        if (group.name.equals(CPUS_A3) || group.name.equals(CPUS_TABLOID) || group.name.equals(PS_B5)) {
            capsType = group.capsType;
        }
        return capsType;
    }

    /**
     * Adds the border entry when one is set. It appends to and returns the list it is given, so
     * callers chain it after the other settings.
     */
    public List setXpsGcpBorderLess(List list, PrinterConnectInfo setInfo) {
        Map xpsBorder = new HashMap();
        int gcpBorderSupport = setInfo.getGcpBorderSupport();
        if (gcpBorderSupport != DEFAULT_VALUE) {
            list.add( getSettedItemName(KEY_BORDER, gcpBorderSupport, setInfo.getGCPCapsFormat()));
        }
        return list;
    }

    /**
     * Adds the density entry when one is set. Because density rows exist only under XPS_NS, any
     * other format reaches them through the fallback lookup.
     */
    public List setXpsGcpEsDensitySpec(List list, PrinterConnectInfo setInfo) {
        Map xpsBorder = new HashMap();
        int gcpDensitySupport = setInfo.getGcpDensity();
        if (gcpDensitySupport != DEFAULT_VALUE ) {
            list.add( getSettedItemName(KEY_DENSITY, gcpDensitySupport, setInfo.getGCPCapsFormat()));
        }
        return list;
    }

    /**
     * Adds the job paper entry when one is set, looked up like density.
     */
    public List setXpsGcpEsJobPaperSpec(List list, PrinterConnectInfo setInfo) {
        Map xpsJobPaper = new HashMap();
        int gcpJobPaperSupport = setInfo.getGcpJobPaper();
        if (gcpJobPaperSupport != DEFAULT_VALUE ) {
            list.add( getSettedItemName(KEY_JOBPAPER, gcpJobPaperSupport, setInfo.getGCPCapsFormat()));
        }
        return list;
    }

    /**
     * Walks infoXpsKinds in order and passes each present list to getXpsInfoList with its index.
     * The caps format set first may be overwritten by cases 5 to 7.
     */
    public PrinterConnectInfo getXpsSetInfo(Map map, int capsType) {
        int number = infoXpsKinds.length;
        PrinterConnectInfo xpsSetInfo = new PrinterConnectInfo();
        xpsSetInfo.setGCPCapsFormat(capsType);
        List infoValueList = null;
        for (int n = 0; n < number; n++) {
            // Keys absent from the map are skipped, leaving that setter uncalled.
            if (map.get(infoXpsKinds[n]) != null) {
                infoValueList = new ArrayList();
                try {
                    infoValueList = (List) map.get(infoXpsKinds[n]);
                } catch (ClassCastException cce) {
                    // A value that is not a List discards everything gathered so far, and a new
                    // PrinterConnectInfo is returned without the caps format or any list.
                    return new PrinterConnectInfo();
                }
                if (infoValueList != null) {
                    xpsSetInfo = getXpsInfoList(xpsSetInfo, n, infoValueList);
                }
            }
        }
        return xpsSetInfo;
    }

    /**
     * Same walk as getXpsSetInfo over infoPpdKinds, using getPpdInfoList.
     */
    private PrinterConnectInfo getPpdSetInfo(Map map, int capsType) {
        PrinterConnectInfo xpsSetInfo = new PrinterConnectInfo();
        xpsSetInfo.setGCPCapsFormat(capsType);
        List infoValueList = null;
        for (int n = 0; n < infoPpdKinds.length; n++) {
            if (map.get(infoPpdKinds[n]) != null) {
                infoValueList = new ArrayList();
                try {
                    infoValueList = (List) map.get(infoPpdKinds[n]);
                } catch (ClassCastException cce) {
                    return new PrinterConnectInfo();
                }
                if (infoValueList != null) {
                    xpsSetInfo = getPpdInfoList(xpsSetInfo, n, infoValueList);
                }
            }
        }
        return xpsSetInfo;
    }

    /**
     * For each FEATURE entry, every table row whose group key equals the entry name is checked
     * against the entry's option names. A match adds the row's code to that entry's list. For
     * example, PageSize options A4 and A3.ShortGrain give [3, 5] and format PPD_CUPS.
     */
    public PrinterConnectInfo getGcpPpdSpec(PrintCapabilities$PpdCapabilities[] ppdCaps) {
        PrinterConnectInfo ppdConnectInfo = new PrinterConnectInfo();
        List list = null;
        Map ppdMap = new HashMap();
        int capsType = PPD;
        // A null array throws here, and an entry with a null type throws at the equals call below.
        int featureCount = ppdCaps.length;
        for (int i = 0; i < featureCount; i++) {
            list = new ArrayList();
            String ppdName = ppdCaps[i].getName();
            String ppdType = ppdCaps[i].getType();
            if (ppdType.equals(FEATURE)) {
                PrintCapabilities$PpdOption[] ppdOpts = ppdCaps[i].getPpdOption();
                if (ppdOpts != null) {
                    int ppdOptCount = ppdOpts.length;
                    // Codes are added in table order, not option order, and two rows with the same
                    // code can both add it.
                    for (int cnt = 0; cnt < optionPpdGroup.size(); cnt++) {
                        PrinterOptionGroup ppdGrp = (PrinterOptionGroup) optionPpdGroup.get(cnt);
                        if (ppdGrp.groupKey.equals(ppdName)) {
                            Boolean isMatched = false;
                            for (int ix = 0; ix < ppdOptCount; ix++) {
                                String ppdOptName = ppdOpts[ix].getName();
                                if (ppdGrp.name.equals(ppdOptName)) {
                                    list.add(Integer.valueOf((int) ppdGrp.value));
                                    isMatched = true;
                                    break;
                                }
                            }
                            // The group enters the map only after at least one option matches. A
                            // later entry with the same name replaces the earlier list.
                            if (isMatched) {
                                capsType = setPpdCapsType(ppdGrp, capsType);
                                ppdMap.put(ppdName, list);
                            }
                        }
                    }
                }
            }
        }
        return getPpdSetInfo(ppdMap, capsType);
    }

    /**
     * This method reads printer capabilities
     */
    public PrinterConnectInfo getXpsGcpSpec(PrintCapabilities$Capabilities[] caps) {
        // Like getGcpPpdSpec, but capability names first pass through getSettingName, and a copies
        // parameter is recorded. For example, PageMediaSize options psk_ISOA4 and ns0000_EnvISOB5
        // give [3, 9] with format XPS_NS.
        PrinterConnectInfo xpsConnectInfo = new PrinterConnectInfo();
        List list = null;
        Map jpMap = new HashMap();
        int capsType = XPS;
        boolean hasCopies = false;

        int length = caps.length;
        for (int n = 0; n < length; n++) {
            list = new ArrayList();
            String keyName = caps[n].getName();
            // A single unnamed capability discards the whole scan, and a new PrinterConnectInfo is
            // returned without the copies flag.
            if (keyName == null) {
                return new PrinterConnectInfo();
            }
            String settingName = getSettingName(keyName);
            String prntSpecsType = caps[n].getType();
            // setXpsGcpSpec sends copies only when this flag is set.
            if (prntSpecsType.equals(PARAMETERDEF) && settingName.equals(KEY_COPIES)) {
                hasCopies = true;
            }

            if (prntSpecsType.equals(FEATURE)) {
                PrintCapabilities$Option[] option = caps[n].getOption();
                if (option != null) {
                    int no = option.length;
                    for (int k = 0; k < optionGroup.size(); k++) {
                        PrinterOptionGroup ro = (PrinterOptionGroup) optionGroup.get(k);
                        if (ro.groupKey.equals(settingName)) {
                            Boolean isMatched = false;
                            for (int m = 0; m < no; m++) {
                                String keyString1 = option[m].getName();
                                // Option names are compared whole against row names, with no
                                // prefix stripping.
                                if (ro.name.equals(keyString1)) {
                                    list.add(Integer.valueOf((int) ro.value));
                                    isMatched = true;
                                    break;
                                }
                            }
                            if (isMatched) {
                                capsType = getXpsCapsType(ro, capsType);
                                jpMap.put(settingName, list);
                            }
                        }
                    }
                }
            }
        }
        // Runs after the scan so the final caps type, not an intermediate one, is stored before
        // getXpsInfoList may override it.
        xpsConnectInfo = getXpsSetInfo(jpMap, capsType);
        xpsConnectInfo.setHasGCPCopies(hasCopies);
        return xpsConnectInfo;
    }

    /**
     * Builds one map per set value in this order: copies, paper size, media, color, duplex. A code
     * with no table row still adds an empty map.
     */
    public List setGcpPpdSpec(PrinterConnectInfo setInfo) {
        List list = new ArrayList();
        Map ppdSettingMap = new HashMap();

        int gcpCopySupport = setInfo.getGcpCopies();
        if (gcpCopySupport != DEFAULT_VALUE) {
            ppdSettingMap.put(KEY, "copies");
            // Copies are sent as a decimal string under the plain key copies, without checking any
            // capability flag.
            ppdSettingMap.put(NAME, String.valueOf(gcpCopySupport));
            ppdSettingMap.put(TYPE, PARAMETERDEF);
            list.add(ppdSettingMap);
        }

        int gcpPaperSizeSupport = setInfo.getGcpPaperSizeSupport();
        if (gcpPaperSizeSupport != DEFAULT_VALUE) {
            list.add(getSettedItemName(PAGESIZE, gcpPaperSizeSupport, setInfo.getGCPCapsFormat()));
        }

        int gcpMediaSupport = setInfo.getGcpMediaSupport();
        if (gcpMediaSupport != DEFAULT_VALUE) {
            String mediaName = PPD_MEDIATYPE;
            // The CUPS and PS formats both use BRMediaType. For PS this relies on the fallback to
            // the PPD_CUPS rows.
            if(setInfo.getGCPCapsFormat() == PPD_CUPS || setInfo.getGCPCapsFormat() == PPD_PS) {
                mediaName = BR_MEDIATYPE;
            }
            list.add(getSettedItemName(mediaName, gcpMediaSupport, setInfo.getGCPCapsFormat()));
        }

        int gcpColorSupport = setInfo.getGcpColorSupport();
        if (gcpColorSupport != DEFAULT_VALUE) {
            String colorName = COLORMODEL;
            // Each PPD format has its own color group: ColorModel, BRMonoColor or BRPrintQuality.
            if(setInfo.getGCPCapsFormat() == PPD_CUPS) {
                colorName = BR_MONOCOLOR;
            } else if (setInfo.getGCPCapsFormat() == PPD_PS) {
                colorName = BR_PRINTQUARITY;
            }
            list.add( getSettedItemName(colorName, gcpColorSupport, setInfo.getGCPCapsFormat()));
        }

        int gcpDuplexSupport = setInfo.getGcpDuplxSupport();
        if (gcpDuplexSupport != DEFAULT_VALUE) {
            list.add( getSettedItemName(PPD_DUPLEX, gcpDuplexSupport, setInfo.getGCPCapsFormat()));
        }

        return list;
    }



    /**
     * Builds one map per set value in this order: copies, size, media, color, duplex, border,
     * density, job paper. Each lookup uses the caps format stored by getXpsGcpSpec.
     */
    public List setXpsGcpSpec(PrinterConnectInfo setInfo) {
        List list = new ArrayList();
        Map xpsSettingMap = new HashMap();

        int gcpCopySupport = setInfo.getGcpCopies();
        // Copies need both a set value and the PARAMETERDEF copies entry seen while reading
        // capabilities.
        if (gcpCopySupport != DEFAULT_VALUE && setInfo.hasGCPCopies()) {
            xpsSettingMap.put(KEY, KEY_COPIES);
            xpsSettingMap.put(NAME,String.valueOf(gcpCopySupport));
            xpsSettingMap.put(TYPE, PARAMETERDEF);
            list.add(xpsSettingMap);
        }

        int gcpPaperSizeSupport = setInfo.getGcpPaperSizeSupport();
        if (gcpPaperSizeSupport != DEFAULT_VALUE) {
            list.add( getSettedItemName(KEY_MEDIASIZE, gcpPaperSizeSupport, setInfo.getGCPCapsFormat()));
        }

        int gcpMediaSupport = setInfo.getGcpMediaSupport();
        if (gcpMediaSupport != DEFAULT_VALUE ) {
            String mediaName;
            // Media uses PageMediaType for XPS, XPS_BR and XPS_PRIVATE and the namespace key for
            // XPS_NS. For any other format no media entry is added.
            if(setInfo.getGCPCapsFormat() == XPS || setInfo.getGCPCapsFormat() == XPS_BR
                    || setInfo.getGCPCapsFormat() == XPS_PRIVATE) {
                mediaName = KEY_MEDIATYPE;
                list.add( getSettedItemName(mediaName, gcpMediaSupport, setInfo.getGCPCapsFormat()));
            } else if(setInfo.getGCPCapsFormat() == XPS_NS) {
                mediaName = KEY_NS_MEDIATYPE;
                list.add( getSettedItemName(mediaName, gcpMediaSupport, setInfo.getGCPCapsFormat()));
            }
        }

        int gcpColorSupport = setInfo.getGcpColorSupport();
        if (gcpColorSupport != DEFAULT_VALUE) {
            list.add( getSettedItemName(KEY_OUTCOLOR, gcpColorSupport, setInfo.getGCPCapsFormat()));
        }

        int gcpDuplexSupport = setInfo.getGcpDuplxSupport();
        if (gcpDuplexSupport != DEFAULT_VALUE) {
            list.add( getSettedItemName(KEY_DUPLEX, gcpDuplexSupport, setInfo.getGCPCapsFormat()));
        }

        // Border, density and job paper are appended last through the public helpers, each
        // returning the same list.
        list = setXpsGcpBorderLess(list, setInfo);
        list = setXpsGcpEsDensitySpec(list, setInfo);
        list = setXpsGcpEsJobPaperSpec(list, setInfo);
        return list;
    }
}
