/*
 * Prefix names, one per print function; each instance holds an owning
 * APLocationKVSKeys$PrinterKey.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$PrinterKey$FunctionPrefix {
    /**
     * The word order in the string differs from the constant name: sPrintPDF is "PDFPrint", and
     * only the string is part of any key text.
     */
    public static final String sPrintPDF            = "PDFPrint";
    public static final String sPrintWeb            = "WebPrint";
    public static final String sPrintDoc            = "MsOfficeWordPrint";
    public static final String sPrintXls            = "MsOfficeExcelPrint";
    public static final String sPrintPpt            = "MsOfficePowerPointPrint";
    public static final String sPrintText           = "TextPrint";
    public static final String sPrintPhoto          = "PhotoPrint";

    final APLocationKVSKeys$PrinterKey owner;

    public APLocationKVSKeys$PrinterKey$FunctionPrefix(APLocationKVSKeys$PrinterKey key) {
        owner = key;
    }
}
