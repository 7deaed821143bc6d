/*
 * Two job kinds, each mapped by getDataName to a fixed data-name string.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum JobType {
    PRINT,
    SCAN;

    public String getDataName() {
        switch (this)
        {
            case PRINT:
                return "PrintJobData";
            case SCAN:
                return "ScanJobData";
            default:
                return "";
        }
    }
}
