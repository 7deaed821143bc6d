/*
 * Menu items of a printer entry. Each item has a fixed display label, and every constant has a
 * case in getLabel.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum PrinterItem {
    PORT,
    QUEUE,
    DELETE,
    UPDATE,
    PRINTERNAME;

    public String getLabel() {
        switch (this) {
            case PORT:
                return "PortNumber";
            case QUEUE:
                return "Queue";
            case UPDATE:
                return "Click - Status Update";
            case DELETE:
                return "Click - Delete Printer";
            case PRINTERNAME:
                return "Click - Printer Name";
            // The current constants never reach this branch; it returns an empty string.
            default:
                return "";
        }
    }
}
