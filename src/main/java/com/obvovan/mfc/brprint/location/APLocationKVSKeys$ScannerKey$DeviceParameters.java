/*
 * Key-name constants for scanner capabilities such as duplex, automatic scanning, default scan
 * paper size and corner type; each instance just holds its owning APLocationKVSKeys$ScannerKey.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$ScannerKey$DeviceParameters {
    public static final String sEnableDuplex            = "EnableDuplex";
    public static final String sEnableAutoScan          = "EnableAutoScan";
    public static final String sDefaultScanPaperSize    = "DefaultScanPaperSize";
    public static final String sCornerType              = "CornerType";

    final APLocationKVSKeys$ScannerKey owner;

    public APLocationKVSKeys$ScannerKey$DeviceParameters(APLocationKVSKeys$ScannerKey key) {
        owner = key;
    }
}
