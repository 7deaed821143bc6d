package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.DuplexingMode;

class DuplexModeSwitchMap {
    static final int[] switchMap = new int[DuplexingMode.values().length];

    static {
        try {
            switchMap[DuplexingMode.Simplex.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[DuplexingMode.Duplex_LongEdge.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[DuplexingMode.Duplex_ShortEdge.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[DuplexingMode.Duplex.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
