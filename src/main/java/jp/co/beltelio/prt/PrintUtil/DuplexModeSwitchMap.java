/*
 * Builds a lookup table indexed by DuplexMode ordinal that gives each known mode a small code.
 * Simplex maps to 1, Duplex_LongEdge to 2, Duplex_ShortEdge to 3 and Duplex to 4, so
 * switchMap[Duplex_LongEdge.ordinal()] yields 2.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;

class DuplexModeSwitchMap {
    /**
     * The array has one slot per DuplexMode constant, and any slot not assigned below stays 0.
     */
    static final int[] switchMap = new int[DuplexMode.values().length];

    static {
        // Each assignment sits in its own try so that a constant missing at run time
        // (NoSuchFieldError) leaves only its slot at 0 and does not stop the others from being
        // filled.
        try {
            switchMap[DuplexMode.Simplex.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[DuplexMode.Duplex_LongEdge.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[DuplexMode.Duplex_ShortEdge.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[DuplexMode.Duplex.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
