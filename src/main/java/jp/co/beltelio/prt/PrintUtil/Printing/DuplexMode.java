/*
 * Duplex settings, each tied to a text label. fromLabel maps a label back to its constant, and
 * getCategory groups the constants into simplex and duplex.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum DuplexMode {
    Simplex("1Side"),
    Duplex("2Side"),
    Duplex_LongEdge("2SideLongEdge"),
    Duplex_ShortEdge("2SideShortEdge");
    
    private final String label;

    private DuplexMode(String str) {
        this.label = str;
    }

    /**
     * The match is exact and case-sensitive. An unknown label or null matches nothing and throws
     * IllegalArgumentException, so "2sidelongedge" fails.
     */
    public static DuplexMode fromLabel(String str) {
        for (DuplexMode duplexMode : values()) {
            if (duplexMode.label.equals(str)) {
                return duplexMode;
            }
        }
        throw new IllegalArgumentException("Duplex");
    }

    /**
     * Leaves out the generic Duplex constant, and builds a new array on each call.
     */
    public static DuplexMode[] supportedModes() {
        return new DuplexMode[]{Simplex, Duplex_LongEdge, Duplex_ShortEdge};
    }

    public String getCategory() {
        switch (this) {
            case Simplex:
                return "Simplex";
            case Duplex:
            case Duplex_LongEdge:
            case Duplex_ShortEdge:
                return "Duplex";
            default:
                return "";
        }
    }
}
