package com.obvovan.mfc.brprint.location;

// keys for scanner
public class APLocationKVSKeys$ScannerKey {
}
