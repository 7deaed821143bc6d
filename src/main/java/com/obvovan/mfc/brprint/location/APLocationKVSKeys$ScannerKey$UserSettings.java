/*
 * Key-name constants for per-scanner user settings; each instance holds its owning
 * APLocationKVSKeys$ScannerKey.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$ScannerKey$UserSettings {
    public static final String sType                    = "Type";
    public static final String sMaxCapabilityScan       = "MaxCapabilityScan";
    public static final String sPaperSource             = "PaperSource";
    public static final String sDuplexType              = "DuplexType";
    /**
     * Same text as the printer's sPaperSize, so both keys name the same entry for a given ssid.
     */
    public static final String sPaperSize               = "PaperSize";

    final APLocationKVSKeys$ScannerKey owner;

    public APLocationKVSKeys$ScannerKey$UserSettings(APLocationKVSKeys$ScannerKey key) {
        owner = key;
    }
}
