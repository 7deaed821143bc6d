/*
 * Lookup tables that turn an enum constant's ordinal into a fixed case number, one table for
 * PrintCapability.Support and one for PrintError, both filled once in the static initializer. An
 * index whose constant is not set keeps 0, so any value left unmapped reads as 0.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.printlib.PrintCapability;

class SwitchMapHolder {

    /**
     * Sized from values().length so every ordinal of the enum present at run time is a valid
     * index.
     */
    static final int[] $SwitchMap$jp$co$beltelio$printlib$PrintCapability$Support = new int[PrintCapability.Support.values().length];
    static final int[] $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError;

    static {
        // Each assignment is guarded separately: if the enum at run time lacks that constant,
        // NoSuchFieldError is caught and only that entry stays 0. For example, SUPPORTED maps to
        // 1, UNSUPPORTED to 2 and UNKNOWN to 3.
        try {
            $SwitchMap$jp$co$beltelio$printlib$PrintCapability$Support[PrintCapability.Support.SUPPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$beltelio$printlib$PrintCapability$Support[PrintCapability.Support.UNSUPPORTED.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$jp$co$beltelio$printlib$PrintCapability$Support[PrintCapability.Support.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // The six listed PrintError constants map to 1 through 6, in order from
        // no_printer_selected to print_failed.
        $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError = new int[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.values().length];
        try {
            $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.no_printer_selected.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.resolve_address_failed.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.printer_not_responded.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.docuworks_not_supported.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.illegal_print_parameter.ordinal()] = 5;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$jp$co$beltelio$prt$PrintUtil$Printing$PrintError[jp.co.beltelio.prt.PrintUtil.Printing.PrintError.print_failed.ordinal()] = 6;
        } catch (NoSuchFieldError e9) {
        }
    }
}
