package com.obvovan.mfc.brprint.location;

// keys for printer
public class APLocationKVSKeys$PrinterKey {


}
