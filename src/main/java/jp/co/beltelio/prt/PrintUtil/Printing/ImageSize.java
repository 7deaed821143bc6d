/*
 * Image-size setting whose constants map to fixed wire strings and to English labels shown to the
 * user.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum ImageSize {
    _Auto("FitToPage"),
    _L("LSize"),
    _2L("2LSize"),
    _Postcard("PostCard") ;

    private final String value;

    private ImageSize(String v) {
        value = v;
    }

    /**
     * Matches the wire string exactly and case-sensitively, for example "2LSize" gives _2L; an
     * unknown or null value throws IllegalArgumentException carrying only the enum name.
     */
    public static ImageSize fromValue(String v) {
        for (ImageSize c : ImageSize.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(ImageSize.class.getSimpleName());
    }

    /**
     * Covers every constant, so the empty default is reached only if a constant is added without a
     * label.
     */
    public String getDisplayName() {
        switch (this) {
            case _Auto:
                return "Fit to Page";
            case _L:
                return "3.5x5";
            case _2L:
                return "5x7";
            case _Postcard:
                return "Postcard";
            default:
                return "";
        }
    }
}
