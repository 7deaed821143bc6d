/*
 * Integer codes for scan color mode, scan paper size and scanner spec class; SIZE_A4 and
 * SIZE_LETTER share the value 3, so that code alone cannot tell them apart.
 */
package com.obvovan.mfc.brprint.scan;

public interface ScanSettingItems {
    int ScanSetting_BW = 0;
    int ScanSetting_COLOR = 1;
    int ScanSetting_COLORFAST = 2;
    int ScanSetting_SIZE_46 = 0;
    int ScanSetting_SIZE_A3 = 5;
    int ScanSetting_SIZE_A4 = 3;
    int ScanSetting_SIZE_B4 = 7;
    int ScanSetting_SIZE_CARD = 2;
    int ScanSetting_SIZE_L = 1;
    int ScanSetting_SIZE_LEDGER = 6;
    int ScanSetting_SIZE_LETTER = 3;
    int ScannerSpec_A3 = 2;
    int ScannerSpec_A4 = 0;
    int ScannerSpec_LGL = 1;
}
