/*
 * Lists the n-up page counts, each with a label used for lookup and an English display name.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum NupMode {
    _1UP("1up"),
    _2UP("2up"),
    _4UP("4up"),
    _8UP("8up"),
    _16UP("16up"),
    _32UP("32up");

    public String getDisplayName() {
        String ret = "";
        switch (this) {
            case _1UP:
                ret = "1 Page Up";
                break;
            case _2UP:
                ret = "2 Page Up";
                break;
            case _4UP:
                ret = "4 Page Up";
                break;
            case _8UP:
                ret = "8 Page Up";
                break;
            case _16UP:
                ret = "16 Page Up";
                break;
            case _32UP:
                ret = "32 Page Up";
                break;
            default:
                ret = "";
                break;
        }
        return ret;
    }

    private final String label;

    private NupMode(String label) {
        this.label = label;
    }

    /**
     * Matches labels exactly and case-sensitively, so "4up" gives _4UP. An unknown label, or null,
     * throws IllegalArgumentException because no stored label equals null.
     */
    public static NupMode fromLabel(String label) {
        for (NupMode nupMode : NupMode.values()) {
            if (nupMode.label.equals(label))
                return nupMode;
        }

        throw new IllegalArgumentException("Nup");
    }

}
