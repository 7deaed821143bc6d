/*
 * Paper-type setting; each constant has its own wire string, used by fromValue, and a separate
 * display label.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum PaperType {
    Plain("Plain"),
    Covers("Thick1"),
    Covers_Side2("Thick1Back");

    private final String value;

    private PaperType(String v) {
        value = v;
    }

    /**
     * Exact match only, so "thick1" in lower case or null throws IllegalArgumentException rather
     * than returning Covers.
     */
    public static PaperType fromValue(String v) {
        for (PaperType c : PaperType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(PaperType.class.getSimpleName());
    }

    /**
     * Covers and Covers_Side2 both show as "Light Card", with "S2" marking the second side.
     */
    public String getDisplayName() {
        switch (this) {
            case Plain:
                return "Plain";
            case Covers:
                return "Light Card";
            case Covers_Side2:
                return "Light Card S2";
            default:
                return "";
        }
    }
}
