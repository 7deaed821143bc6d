package jp.co.beltelio.prt.PrintUtil;

/**
 * Destinations for a finished image, each with an English display label.
 */
public enum ShareTarget {
    Album,
    Cloud,
    Share,
    Other,
    Print;

    /**
     * getLabel is package-private, so only code in this package can read the labels.
     */
    final String getLabel() {
        switch (this) {
            case Album:
                return "Save to Photo Album";
            case Cloud:
                return "Save to Cloud";
            case Share:
                return "Share";
            case Other:
                return "Open by other application";
            case Print:
                return "Print";
            default:
                return toString();
        }
    }

}
