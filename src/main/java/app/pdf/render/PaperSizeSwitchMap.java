package app.pdf.render;

import app.printing.sdk.common.settings.DuplexMode;
import app.printing.sdk.common.settings.PaperSize;

/*
 * Ordinal lookup tables for switches over PaperSize and DuplexMode.
 */
class PaperSizeSwitchMap {
    /**
     * Indexed by enum ordinal, each slot holds a case number. A constant with no entry stays 0,
     * which matches no case.
     */
    static final int[] $SwitchMap$app$printing$sdk$common$settings$PaperSize = new int[PaperSize.values().length];
    static final int[] $SwitchMap$app$printing$sdk$common$settings$DuplexMode;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError for that entry only. Its slot stays 0 and the rest still load.
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.Letter.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.Legal.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.Folio.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.Executive.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.B5.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.JISB5.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.B6.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.A5.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.A6.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[PaperSize.A4.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        // DuplexMode uses the same scheme, sized from DuplexMode.values().
        $SwitchMap$app$printing$sdk$common$settings$DuplexMode = new int[DuplexMode.values().length];
        try {
            $SwitchMap$app$printing$sdk$common$settings$DuplexMode[DuplexMode.FlipOnShortEdge.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$DuplexMode[DuplexMode.FlipOnLongEdge.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$DuplexMode[DuplexMode.Simplex.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
