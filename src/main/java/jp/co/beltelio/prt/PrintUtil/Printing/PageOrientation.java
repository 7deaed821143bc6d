package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * The print layout orientation with respect to portrait.
 */
public enum PageOrientation {

    /**
     * Indicates layout is portrait.
     */
    Portrait("Portrait"),

    /**
     * Indicates layout is landscape.
     */
    Landscape("Landscape");

    private PageOrientation(String label) {
        this.label = label;
    }

    /**
     * Obtain PageOrientation by label.
     *
     * @param label Name value.
     * @return Orientation.
     * @throws IllegalArgumentException If a PageOrientation instance corresponding label cannot be found.
     */
    public static PageOrientation fromLabel(String label) {

        // Matching is exact and case-sensitive.
        for (PageOrientation orient : PageOrientation.values()) {
            if (orient.label.equals(label)) {
                return orient;
            }
        }
        throw new IllegalArgumentException("PageOrientation");
    }

    private final String label;

    public String getLabel() {

        String result = "";

        switch (this) {
            case Portrait:
                result = "Portrait";
                break;
            case Landscape:
                result = "Landscape";
                break;
        }

        return result;
    }


}
