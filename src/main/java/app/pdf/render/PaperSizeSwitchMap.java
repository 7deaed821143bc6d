/*
 * Holds two int tables, indexed by enum ordinal, that turn a MediaSize or DuplexMode constant into
 * a small case number, and fills both once in the static initializer. The first table maps ten
 * sizes to 1 through 10. The second maps FlipOnShortEdge, FlipOnLongEdge and Simplex to 1, 2 and
 * 3. Any constant not listed keeps the default 0.
 */
package app.pdf.render;

import app.printing.sdk.common.settings.DuplexMode;
import com.print.sdk.media.size.MediaSize;

/*
 * Ordinal lookup tables for switches over PaperSize and DuplexMode.
 */
class PaperSizeSwitchMap {
    /**
     * Sized from MediaSize.values() when the class loads, so every MediaSize constant has a slot.
     * For example, Letter's slot holds 1 and A4's holds 10, while a size such as A3 stays 0.
     */
    static final int[] $SwitchMap$app$printing$sdk$common$settings$PaperSize = new int[MediaSize.values().length];
    static final int[] $SwitchMap$app$printing$sdk$common$settings$DuplexMode;

    static {
        // Each assignment sits in its own try. A constant missing from the enum at run time then
        // raises NoSuchFieldError for that entry only; the error is swallowed, that slot stays 0
        // and the other entries are still filled.
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.Letter.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.Legal.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.Folio.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.Executive.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.B5.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.JISB5.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.B6.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.A5.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.A6.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$app$printing$sdk$common$settings$PaperSize[MediaSize.A4.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        // Created here, after the MediaSize entries, rather than at its declaration, and sized
        // from DuplexMode.values() in the same way.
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
