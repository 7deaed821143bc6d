/*
 * Lists output paper sizes with lookup labels, English display names and fixed groupings for
 * choice lists. fromLabel turns a label back into a size but accepts only members of
 * getSupportedSizes. getCommonSizes and getDefaultSizes return narrower lists.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.util.Arrays;

public enum PaperSize {
    _A3("A3"),
    _B4("B4"),
    _A4("A4"),
    _B5("B5"),
    _A5("A5"),
    _Hagaki("PostCard"),
    _2L("2L"), /* 5 x 7 inch */
    _4_6inch("4x6"),
    _Letter("8.5x11"),
    _Legal("8.5x14"),
    _Tabloid("11x17"),
    _L("L"),
    _Oufuku_Hagaki("RoundTripPostCard"),
    _Folio("8.5x13"),
    _Com10("Com10"),
    _Monarch("Monarch"),
    _DL("DL"),
    _C5("C5"),
    _Kakukei3("Kakukei3"),
    _YouKei2("YouKei2"),
    _YouKei3("YouKei3"),
    _YouKei4("YouKei4"),
    _YouKei6("YouKei6"),
    _YouChou3("YouChou3"),
    _ChouKei3("ChouKei3"),
    _ChouKei4("ChouKei4"),
    _SameAsPaperSize("SameAsPaperSize");

    /**
     * Only twelve sizes have a display name, and some differ from their labels: _Tabloid shows as
     * "Ledger" and _2L as "5x7". The others, such as _L, _Folio or _Com10, fall to the default
     * branch and get an empty string.
     */
    public String getDisplayName() {
        String ret = "";
        switch (this) {
            case _A3:
                ret = "A3";
                break;
            case _A4:
                ret = "A4";
                break;
            case _Letter:
                ret = "Letter";
                break;
            case _4_6inch:
                ret = "4x6";
                break;
            case _2L:
                ret = "5x7";
                break;
            case _Hagaki:
                ret = "Postcard";
                break;
            case _B5:
                ret = "B5";
                break;
            case _A5:
                ret = "A5";
                break;
            case _Legal:
                ret = "Legal";
                break;
            case _B4:
                ret = "B4";
                break;
            case _Tabloid:
                ret = "Ledger";
                break;
            case _SameAsPaperSize:
                ret = "Same as Paper Size";
                break;
            default:
                ret = "";
                break;
        }
        return ret;
    }

    private final String label;

    private PaperSize(String label) {
        this.label = label;
    }

    /**
     * A label must match exactly, and its size must also be supported. "A4" returns _A4, but "L"
     * matches _L, which is not in getSupportedSizes, so it throws IllegalArgumentException just
     * like an unknown or null label.
     */
    public static PaperSize fromLabel(String label) {
        for (PaperSize paperSize : PaperSize.values()) {
            if (paperSize.label.equals(label)) {
                if (Arrays.asList(getSupportedSizes()).contains(paperSize))
                    return paperSize;
            }
        }

        throw new IllegalArgumentException("OutputSize");
    }

    public static PaperSize[] getValues() {
        return PaperSize.values();
    }

    /**
     * Each grouping method builds a new array on every call, so a caller may change its copy
     * without affecting later calls.
     */
    public static PaperSize[] getCommonSizes() {
        return new PaperSize[] { _SameAsPaperSize, _A4, _A3, _A5, _B4, _B5, _Letter, _Legal, _Tabloid, _Hagaki };
    }

    public static PaperSize[] getSupportedSizes() {
        // Adds _4_6inch and _2L to the common sizes. This list also gates fromLabel.
        return new PaperSize[] { _SameAsPaperSize, _A4, _A3, _A5, _B4, _B5, _Letter, _Legal, _Tabloid, _Hagaki, _4_6inch, _2L };
    }

    public static PaperSize[] getDefaultSizes() {
        // Leaves out _SameAsPaperSize, unlike the other two groupings.
        return new PaperSize[] { _A4, _A5, _B5, _Letter, _Legal, _Hagaki };
    }
}
