/*
 * Paper-tray setting mapped between wire strings and display labels; the SSI constant is sent as
 * "Manual".
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum PaperTray {
    Auto("Auto"),
    SSI("Manual");

    private final String value;

    private PaperTray(String v) {
        value = v;
    }

    /**
     * Exact, case-sensitive lookup; any value other than "Auto" or "Manual", including null,
     * throws IllegalArgumentException.
     */
    public static PaperTray fromValue(String v) {
        for (PaperTray c : PaperTray.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(PaperTray.class.getSimpleName());
    }

    /**
     * The label for SSI is "Bypass Tray".
     */
    public String getDisplayName() {
        switch (this) {
            case Auto:
                return "Auto";
            case SSI:
                return "Bypass Tray";
            default:
                return "";
        }
    }
}
