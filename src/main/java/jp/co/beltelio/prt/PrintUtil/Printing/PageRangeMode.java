/*
 * Choice between printing all pages and a user-given page list, with labels for display.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum PageRangeMode {
    _All,
    _SpecifyPages;

    /**
     * A true flag picks _SpecifyPages; false picks _All.
     */
    public static PageRangeMode ofSpecifyFlag(boolean specify) {
        if (specify) {
            return _SpecifyPages;
        }
        return _All;
    }

    public String getDisplayName() {
        switch (this) {
            case _All:
                return "All Pages";
            case _SpecifyPages:
                return "Page(s)";
            default:
                return "";
        }
    }
}
