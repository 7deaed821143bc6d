/*
 * Prefix name for the scan function; each instance holds an owning APLocationKVSKeys$ScannerKey.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$ScannerKey$FunctionPrefix {
    public static final String sScan                    = "Scan";

    final APLocationKVSKeys$ScannerKey owner;

    public APLocationKVSKeys$ScannerKey$FunctionPrefix(APLocationKVSKeys$ScannerKey key) {
        owner = key;
    }
}
