/*
 * Key-name constants for per-printer user settings such as quality, color, paper, layout, duplex
 * and copies; the trailing comments give sample values.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$PrinterKey$UserSettings {

    public static final String sQuality             = "Quality";        // \"BEST\", \"HIGH\", \"NORMAL\", \"DRAFT\"
    public static final String sColor               = "Color";          // \"COLOR\", \"BW\"
    public static final String sPaperBorder         = "PaperBorder";
    public static final String sPaperSize           = "PaperSize";      // \"A4(210x297mm) 8.27x11.69inch\", \"LETTER(8.5x11inch) 215.9x279.4mm\", etc...
    public static final String sMedia               = "Media";
    public static final String sLayout              = "Layout";         // \"1 in 1\", \"2 in 1\", \"4 in 1\",
    public static final String sDuplex              = "Duplex";         // \"NONE\", \"LONG\", \"SHORT\"
    public static final String sSlowDryColorPrint   = "SlowDryColorPrint";
    /**
     * No sample values are listed for copies, border, media or slow-dry color printing, so the
     * comments do not fix their stored format.
     */
    public static final String sCopies              = "Copies";
    public static final String sESDensity           = "ESDensity";
    public static final String sESFeedMode          = "ESFeedMode";     // \"\", \"Auto\", \"Manual\", "OneByOne"

    final APLocationKVSKeys$PrinterKey owner;

    /**
     * Keeps only the owning key group; the static constants are read without an instance.
     */
    public APLocationKVSKeys$PrinterKey$UserSettings(APLocationKVSKeys$PrinterKey key) {
        owner = key;
    }
}
