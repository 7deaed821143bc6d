/*
 * Lists three image-list actions. getLabel maps each to a fixed display string, and the default
 * branch returns an empty string.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum ImageAction {
    DELETE,
    ADD,
    MOVE;

    public String getLabel() {
        switch (this) {
            case DELETE:
                return "Click - Delete Image";
            case ADD:
                return "Click - Add Image";
            case MOVE:
                return "Order Changed";
            default:
                return "";
        }
    }
}
