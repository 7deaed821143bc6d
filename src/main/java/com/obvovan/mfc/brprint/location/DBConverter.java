/*
 * Copies settings rows from an older key/value table into a newer one, renaming each key along the
 * way. A static lookup table pairs each old key with its new key; keys missing from it are not
 * copied. convert1to2 walks every source row, looks up the key, and writes one or more rows
 * through convertOldRecordWithNewKey, which keeps the row's ssid and value and swaps only the key.
 * A few old keys are also written under keys belonging to other print types. existTargetTable is a
 * separate check that the target table can be queried.
 */
package com.obvovan.mfc.brprint.location;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless helper with only static members. The lookup table is filled once, when the class is
 * first loaded, and only read afterwards.
 */
public class DBConverter {
    /**
     * Raw-typed map from old key string to new key string. Lookups are exact and case-sensitive,
     * so each left-hand key must match the stored source key character for character. A source row
     * whose key is not a left-hand key here is dropped during conversion. If the same left-hand
     * key were put twice, the later put would replace the earlier value.
     */
    private static final Map keyConversionMap1to2 = new HashMap();
    static {
        // Mapping a key to itself still matters. Without the entry, rows with this key would not
        // be copied at all; with it, they are copied unchanged.
        keyConversionMap1to2.put("PhotoPrintModelName", "PhotoPrintModelName");
        keyConversionMap1to2.put("PhotoPrintNodeName", "PhotoPrintNodeName");
        keyConversionMap1to2.put("PhotoPrintIpAddress", "PhotoPrintIpAddress");
        keyConversionMap1to2.put("PhotoPrintLocation", "PhotoPrintLocation");
        // Here the key is renamed, so rows stored as "PhotoPrintHasScanner" reach the new table
        // only as "PhotoPrintDeviceSupportScanner".
        keyConversionMap1to2.put("PhotoPrintHasScanner", "PhotoPrintDeviceSupportScanner");
        keyConversionMap1to2.put("PhotoESPrintES", "PhotoPrintDeviceIsESModel");
        keyConversionMap1to2.put("PhotoNfcPrintHasNfc", "PhotoPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("PhotoGCPPrintHasGCP", "PhotoPrintDeviceIsGCP");
        keyConversionMap1to2.put("PhotoPrintSelected", "PhotoPrintDeviceSelected");
        keyConversionMap1to2.put("PhotoPrintHasPS", "PhotoPrintHasPS");
        keyConversionMap1to2.put("PhotoPrintHasPCL", "PhotoPrintHasPCL");
        keyConversionMap1to2.put("PhotoPrintHasPDL", "PhotoPrintHasPDL");
        keyConversionMap1to2.put("PhotoPrintHasPDLLaser", "PhotoPrintHasPDLLaser");
        keyConversionMap1to2.put("PhotoPrintHasPDLInk", "PhotoPrintHasPDLInk");
        keyConversionMap1to2.put("PhotoPrintIsRotate", "PhotoPrintHasPDLRotate");
        keyConversionMap1to2.put("PhotoPrintIsPDLA3", "PhotoPrintHasPDLA3");
        keyConversionMap1to2.put("PhotoPrintIsPDLB4", "PhotoPrintHasPDLB4");
        keyConversionMap1to2.put("PhotoPrintIsPDLLedger", "PhotoPrintHasPDLLedger");
        keyConversionMap1to2.put("PhotoPrintIsPDLLegal", "PhotoPrintHasPDLLegal");
        keyConversionMap1to2.put("PhotoPrintIsColor", "PhotoPrintHasColor");
        keyConversionMap1to2.put("PhotoPrintHasDuplex", "PhotoPrintHasDuplex");
        keyConversionMap1to2.put("PhotoESPrintModelName", "PhotoPrintESModelName");
        keyConversionMap1to2.put("PhotoESPrintMac", "PhotoPrintESMac");
        keyConversionMap1to2.put("PhotoESPrintPrinterModel", "PhotoPrintESPrinterModel");
        keyConversionMap1to2.put("PhotoGCPPrintModelName", "PhotoPrintGCPModelName");
        keyConversionMap1to2.put("PhotoGCPPrintModelId", "PhotoPrintGCPModelId");
        // The old spelling on the left must stay exactly as the source table stores it, or these
        // rows stop matching and are skipped. The new key on the right spells the word
        // differently.
        keyConversionMap1to2.put("PhotoGCPPapreSizeSupportArray", "PhotoPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("PhotoGCPColorSupportArray", "PhotoPrintGCPColorSupportArray");
        keyConversionMap1to2.put("PhotoGCPDuplxSupportArray", "PhotoPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("PhotoGCPBorderSupportArray", "PhotoPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("PhotoGCPMediaSupportArray", "PhotoPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("PhotoGCPSupportContentType", "PhotoPrintGCPSupportContentType");
        keyConversionMap1to2.put("PhotoGCPCapsFormat", "PhotoPrintGCPCapsFormat");
        keyConversionMap1to2.put("PhotoGCPFeedModeSupportArray", "PhotoPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("PhotoGCPDensitySupportArray", "PhotoPrintGCPDensitySupportArray");
        // Besides this Photo key, convert1to2 also writes this row as "PDFPrintGCPHasCopies". The
        // PDF group below has no entry of its own for that key.
        keyConversionMap1to2.put("PhotoGCPHasCopies", "PhotoPrintGCPHasCopies");
        // convert1to2 also writes this row as "PDFPrintGCPHasPaperSize", which gets no row from
        // any PDF source key.
        keyConversionMap1to2.put("PhotoGCPHasPaperSize", "PhotoPrintGCPHasPaperSize");
        keyConversionMap1to2.put("PhotoPrintPaperSize", "PhotoPrintPaperSize");
        // convert1to2 turns this one source row into seven target rows: this Photo key plus the
        // PaperBorder key for PDF, Text, Web, Word, Excel and PowerPoint. None of those groups has
        // a PaperBorder entry of its own in this map.
        keyConversionMap1to2.put("PhotoPrintPaperBorder", "PhotoPrintPaperBorder");
        keyConversionMap1to2.put("PhotoPrintMedia", "PhotoPrintMedia");
        keyConversionMap1to2.put("PhotoPrintDuplex", "PhotoPrintDuplex");
        keyConversionMap1to2.put("PhotoPrintColor", "PhotoPrintColor");
        keyConversionMap1to2.put("PhotoPrintCopies", "PhotoPrintCopies");
        keyConversionMap1to2.put("PhotoPrintLayout", "PhotoPrintLayout");
        keyConversionMap1to2.put("PhotoPrintQuality", "PhotoPrintQuality");
        keyConversionMap1to2.put("PhotoESPrintDensity", "PhotoPrintESDensity");
        keyConversionMap1to2.put("PhotoESPrintFeedMode", "PhotoPrintESFeedMode");

        // 以下PDF-PDFを入力
        keyConversionMap1to2.put("PDFPrintModelName", "PDFPrintModelName");
        // The PDF group has no PaperBorder, GCPHasCopies or GCPHasPaperSize entries. The new table
        // gets those PDF keys only from the matching Photo rows, through the extra writes in
        // convert1to2.
        keyConversionMap1to2.put("PDFPrintNodeName", "PDFPrintNodeName");
        keyConversionMap1to2.put("PDFPrintIpAddress", "PDFPrintIpAddress");
        keyConversionMap1to2.put("PDFPrintLocation", "PDFPrintLocation");
        keyConversionMap1to2.put("PDFPrintHasScanner", "PDFPrintDeviceSupportScanner");
        keyConversionMap1to2.put("PDFESPrintES", "PDFPrintDeviceIsESModel");
        keyConversionMap1to2.put("PDFNfcPrintHasNfc", "PDFPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("PDFGCPPrintHasGCP", "PDFPrintDeviceIsGCP");
        keyConversionMap1to2.put("PDFPrintSelected", "PDFPrintDeviceSelected");
        keyConversionMap1to2.put("PDFPrintHasPS", "PDFPrintHasPS");
        keyConversionMap1to2.put("PDFPrintHasPCL", "PDFPrintHasPCL");
        keyConversionMap1to2.put("PDFPrintHasPDL", "PDFPrintHasPDL");
        keyConversionMap1to2.put("PDFPrintHasPDLLaser", "PDFPrintHasPDLLaser");
        keyConversionMap1to2.put("PDFPrintHasPDLInk", "PDFPrintHasPDLInk");
        keyConversionMap1to2.put("PDFPrintIsRotate", "PDFPrintHasPDLRotate");
        keyConversionMap1to2.put("PDFPrintIsPDLA3", "PDFPrintHasPDLA3");
        keyConversionMap1to2.put("PDFPrintIsPDLB4", "PDFPrintHasPDLB4");
        keyConversionMap1to2.put("PDFPrintIsPDLLedger", "PDFPrintHasPDLLedger");
        keyConversionMap1to2.put("PDFPrintIsPDLLegal", "PDFPrintHasPDLLegal");
        keyConversionMap1to2.put("PDFPrintIsColor", "PDFPrintHasColor");
        keyConversionMap1to2.put("PDFPrintHasDuplex", "PDFPrintHasDuplex");
        // Entries can come in any order within a group. The map is a HashMap and is used only for
        // lookups, so insertion order has no effect.
        keyConversionMap1to2.put("PDFPrintPaperSize", "PDFPrintPaperSize");
        keyConversionMap1to2.put("PDFESPrintModelName", "PDFPrintESModelName");
        keyConversionMap1to2.put("PDFESPrintMac", "PDFPrintESMac");
        keyConversionMap1to2.put("PDFESPrintPrinterModel", "PDFPrintESPrinterModel");
        keyConversionMap1to2.put("PDFGCPPrintModelName", "PDFPrintGCPModelName");
        keyConversionMap1to2.put("PDFGCPPrintModelId", "PDFPrintGCPModelId");
        keyConversionMap1to2.put("PDFGCPPapreSizeSupportArray", "PDFPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("PDFGCPColorSupportArray", "PDFPrintGCPColorSupportArray");
        keyConversionMap1to2.put("PDFGCPDuplxSupportArray", "PDFPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("PDFGCPBorderSupportArray", "PDFPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("PDFGCPMediaSupportArray", "PDFPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("PDFGCPSupportContentType", "PDFPrintGCPSupportContentType");
        keyConversionMap1to2.put("PDFGCPCapsFormat", "PDFPrintGCPCapsFormat");
        keyConversionMap1to2.put("PDFGCPFeedModeSupportArray", "PDFPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("PDFGCPDensitySupportArray", "PDFPrintGCPDensitySupportArray");
        keyConversionMap1to2.put("PDFPrintMedia", "PDFPrintMedia");
        keyConversionMap1to2.put("PDFPrintDuplex", "PDFPrintDuplex");
        keyConversionMap1to2.put("PDFPrintColor", "PDFPrintColor");
        keyConversionMap1to2.put("PDFPrintCopies", "PDFPrintCopies");
        keyConversionMap1to2.put("PDFPrintLayout", "PDFPrintLayout");
        keyConversionMap1to2.put("PDFPrintQuality", "PDFPrintQuality");
        keyConversionMap1to2.put("PDFESPrintDensity", "PDFPrintESDensity");
        keyConversionMap1to2.put("PDFESPrintFeedMode", "PDFPrintESFeedMode");

        // 以下PRINT_TEXT
        keyConversionMap1to2.put("TextPrintModelName", "TextPrintModelName");
        // Unlike PDF, the Text group maps its own GCPHasCopies and GCPHasPaperSize keys, as its
        // last two entries show. It gets only PaperBorder from the Photo row.
        keyConversionMap1to2.put("TextPrintNodeName", "TextPrintNodeName");
        keyConversionMap1to2.put("TextPrintIpAddress", "TextPrintIpAddress");
        keyConversionMap1to2.put("TextPrintLocation", "TextPrintLocation");
        keyConversionMap1to2.put("TextPrintHasScanner", "TextPrintDeviceSupportScanner");
        keyConversionMap1to2.put("TextESPrintES", "TextPrintDeviceIsESModel");
        keyConversionMap1to2.put("TextNfcPrintHasNfc", "TextPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("TextGCPPrintHasGCP", "TextPrintDeviceIsGCP");
        keyConversionMap1to2.put("TextPrintSelected", "TextPrintDeviceSelected");
        keyConversionMap1to2.put("TextPrintHasPS", "TextPrintHasPS");
        keyConversionMap1to2.put("TextPrintHasPCL", "TextPrintHasPCL");
        keyConversionMap1to2.put("TextPrintHasPDL", "TextPrintHasPDL");
        keyConversionMap1to2.put("TextPrintHasPDLLaser", "TextPrintHasPDLLaser");
        keyConversionMap1to2.put("TextPrintHasPDLInk", "TextPrintHasPDLInk");
        keyConversionMap1to2.put("TextPrintIsRotate", "TextPrintHasPDLRotate");
        keyConversionMap1to2.put("TextPrintIsPDLA3", "TextPrintHasPDLA3");
        keyConversionMap1to2.put("TextPrintIsPDLB4", "TextPrintHasPDLB4");
        keyConversionMap1to2.put("TextPrintIsPDLLedger", "TextPrintHasPDLLedger");
        keyConversionMap1to2.put("TextPrintIsPDLLegal", "TextPrintHasPDLLegal");
        keyConversionMap1to2.put("TextPrintIsColor", "TextPrintHasColor");
        keyConversionMap1to2.put("TextPrintHasDuplex", "TextPrintHasDuplex");
        keyConversionMap1to2.put("TextPrintPaperSize", "TextPrintPaperSize");
        keyConversionMap1to2.put("TextPrintMedia", "TextPrintMedia");
        keyConversionMap1to2.put("TextPrintDuplex", "TextPrintDuplex");
        keyConversionMap1to2.put("TextPrintColor", "TextPrintColor");
        keyConversionMap1to2.put("TextPrintCopies", "TextPrintCopies");
        keyConversionMap1to2.put("TextPrintLayout", "TextPrintLayout");
        keyConversionMap1to2.put("TextPrintQuality", "TextPrintQuality");
        keyConversionMap1to2.put("TextESPrintModelName", "TextPrintESModelName");
        keyConversionMap1to2.put("TextESPrintMac", "TextPrintESMac");
        keyConversionMap1to2.put("TextESPrintDensity", "TextPrintESDensity");
        keyConversionMap1to2.put("TextESPrintFeedMode", "TextPrintESFeedMode");
        keyConversionMap1to2.put("TextESPrintPrinterModel", "TextPrintESPrinterModel");
        keyConversionMap1to2.put("TextGCPPrintModelName", "TextPrintGCPModelName");
        keyConversionMap1to2.put("TextGCPPrintModelId", "TextPrintGCPModelId");
        keyConversionMap1to2.put("TextGCPPapreSizeSupportArray", "TextPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("TextGCPColorSupportArray", "TextPrintGCPColorSupportArray");
        keyConversionMap1to2.put("TextGCPDuplxSupportArray", "TextPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("TextGCPBorderSupportArray", "TextPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("TextGCPMediaSupportArray", "TextPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("TextGCPSupportContentType", "TextPrintGCPSupportContentType");
        keyConversionMap1to2.put("TextGCPCapsFormat", "TextPrintGCPCapsFormat");
        keyConversionMap1to2.put("TextGCPFeedModeSupportArray", "TextPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("TextGCPDensitySupportArray", "TextPrintGCPDensitySupportArray");
        keyConversionMap1to2.put("TextGCPHasCopies", "TextPrintGCPHasCopies");
        keyConversionMap1to2.put("TextGCPHasPaperSize", "TextPrintGCPHasPaperSize");

        // 以下PRINT_WEB
        keyConversionMap1to2.put("WebPrintModelName", "WebPrintModelName");
        // The Web group has the same shape as Text. Its GCPHasPaperSize row is also copied into
        // the three Office groups.
        keyConversionMap1to2.put("WebPrintNodeName", "WebPrintNodeName");
        keyConversionMap1to2.put("WebPrintIpAddress", "WebPrintIpAddress");
        keyConversionMap1to2.put("WebPrintLocation", "WebPrintLocation");
        keyConversionMap1to2.put("WebPrintHasScanner", "WebPrintDeviceSupportScanner");
        keyConversionMap1to2.put("WebESPrintES", "WebPrintDeviceIsESModel");
        keyConversionMap1to2.put("WebNfcPrintHasNfc", "WebPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("WebGCPPrintHasGCP", "WebPrintDeviceIsGCP");
        keyConversionMap1to2.put("WebPrintSelected", "WebPrintDeviceSelected");
        keyConversionMap1to2.put("WebPrintHasPS", "WebPrintHasPS");
        keyConversionMap1to2.put("WebPrintHasPCL", "WebPrintHasPCL");
        keyConversionMap1to2.put("WebPrintHasPDL", "WebPrintHasPDL");
        keyConversionMap1to2.put("WebPrintHasPDLLaser", "WebPrintHasPDLLaser");
        keyConversionMap1to2.put("WebPrintHasPDLInk", "WebPrintHasPDLInk");
        keyConversionMap1to2.put("WebPrintIsRotate", "WebPrintHasPDLRotate");
        keyConversionMap1to2.put("WebPrintIsPDLA3", "WebPrintHasPDLA3");
        keyConversionMap1to2.put("WebPrintIsPDLB4", "WebPrintHasPDLB4");
        keyConversionMap1to2.put("WebPrintIsPDLLedger", "WebPrintHasPDLLedger");
        keyConversionMap1to2.put("WebPrintIsPDLLegal", "WebPrintHasPDLLegal");
        keyConversionMap1to2.put("WebPrintIsColor", "WebPrintHasColor");
        keyConversionMap1to2.put("WebPrintHasDuplex", "WebPrintHasDuplex");
        keyConversionMap1to2.put("WebPrintPaperSize", "WebPrintPaperSize");
        keyConversionMap1to2.put("WebPrintMedia", "WebPrintMedia");
        keyConversionMap1to2.put("WebPrintDuplex", "WebPrintDuplex");
        keyConversionMap1to2.put("WebPrintColor", "WebPrintColor");
        keyConversionMap1to2.put("WebPrintCopies", "WebPrintCopies");
        keyConversionMap1to2.put("WebPrintLayout", "WebPrintLayout");
        keyConversionMap1to2.put("WebPrintQuality", "WebPrintQuality");
        keyConversionMap1to2.put("WebESPrintModelName", "WebPrintESModelName");
        keyConversionMap1to2.put("WebESPrintMac", "WebPrintESMac");
        keyConversionMap1to2.put("WebESPrintDensity", "WebPrintESDensity");
        keyConversionMap1to2.put("WebESPrintFeedMode", "WebPrintESFeedMode");
        keyConversionMap1to2.put("WebESPrintPrinterModel", "WebPrintESPrinterModel");
        keyConversionMap1to2.put("WebGCPPrintModelName", "WebPrintGCPModelName");
        keyConversionMap1to2.put("WebGCPPrintModelId", "WebPrintGCPModelId");
        keyConversionMap1to2.put("WebGCPPapreSizeSupportArray", "WebPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("WebGCPColorSupportArray", "WebPrintGCPColorSupportArray");
        keyConversionMap1to2.put("WebGCPDuplxSupportArray", "WebPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("WebGCPBorderSupportArray", "WebPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("WebGCPMediaSupportArray", "WebPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("WebGCPSupportContentType", "WebPrintGCPSupportContentType");
        keyConversionMap1to2.put("WebGCPCapsFormat", "WebPrintGCPCapsFormat");
        keyConversionMap1to2.put("WebGCPFeedModeSupportArray", "WebPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("WebGCPDensitySupportArray", "WebPrintGCPDensitySupportArray");
        keyConversionMap1to2.put("WebGCPHasCopies", "WebPrintGCPHasCopies");
        // convert1to2 writes this row a further three times, under the Word, Excel and PowerPoint
        // GCPHasPaperSize keys. Those Office groups have no such entry of their own.
        keyConversionMap1to2.put("WebGCPHasPaperSize", "WebPrintGCPHasPaperSize");

        // 以下mPrint Word
        keyConversionMap1to2.put("MsOfficeWordModelName", "MsOfficeWordPrintModelName");
        // Word keys gain "Print" after the group name in the new table, for example
        // "MsOfficeWordModelName" becomes "MsOfficeWordPrintModelName".
        keyConversionMap1to2.put("MsOfficeWordNodeName", "MsOfficeWordPrintNodeName");
        keyConversionMap1to2.put("MsOfficeWordIpAddress", "MsOfficeWordPrintIpAddress");
        keyConversionMap1to2.put("MsOfficeWordLocation", "MsOfficeWordPrintLocation");
        keyConversionMap1to2.put("MsOfficeWordHasScanner", "MsOfficeWordPrintDeviceSupportScanner");
        // The lowercase "has" and "is" in several old Word, Excel and PowerPoint keys are kept as
        // written. The exact-match lookup would miss these rows if the case differed from the
        // stored key.
        keyConversionMap1to2.put("MsOfficeWordhasES", "MsOfficeWordPrintDeviceIsESModel");
        keyConversionMap1to2.put("MsOfficeWordhasNfc", "MsOfficeWordPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("MsOfficeWordhasGCP", "MsOfficeWordPrintDeviceIsGCP");
        keyConversionMap1to2.put("MsOfficeWordPrintSelected", "MsOfficeWordPrintDeviceSelected");
        keyConversionMap1to2.put("MsOfficeWordHasPS", "MsOfficeWordPrintHasPS");
        keyConversionMap1to2.put("MsOfficeWordHasPCL", "MsOfficeWordPrintHasPCL");
        keyConversionMap1to2.put("MsOfficeWordhasPDL", "MsOfficeWordPrintHasPDL");
        keyConversionMap1to2.put("MsOfficeWordIsColor", "MsOfficeWordPrintHasColor");
        keyConversionMap1to2.put("MsOfficeWordHasDuplex", "MsOfficeWordPrintHasDuplex");
        keyConversionMap1to2.put("MsOfficeWordPaperSize", "MsOfficeWordPrintPaperSize");
        keyConversionMap1to2.put("MsOfficeWordMedia", "MsOfficeWordPrintMedia");
        keyConversionMap1to2.put("MsOfficeWordDuplex", "MsOfficeWordPrintDuplex");
        keyConversionMap1to2.put("MsOfficeWordColor", "MsOfficeWordPrintColor");
        keyConversionMap1to2.put("MsOfficeWordCopies", "MsOfficeWordPrintCopies");
        keyConversionMap1to2.put("MsOfficeWordLayout", "MsOfficeWordPrintLayout");
        keyConversionMap1to2.put("MsOfficeWordQuality", "MsOfficeWordPrintQuality");
        keyConversionMap1to2.put("MsOfficeWordESModelName", "MsOfficeWordPrintESModelName");
        keyConversionMap1to2.put("MsOfficeWordESMac", "MsOfficeWordPrintESMac");
        keyConversionMap1to2.put("MsOfficeWordESDensity", "MsOfficeWordPrintESDensity");
        keyConversionMap1to2.put("MsOfficeWordESFeedMode", "MsOfficeWordPrintESFeedMode");
        keyConversionMap1to2.put("MsOfficeWordhasPDLLaser", "MsOfficeWordPrintHasPDLLaser");
        keyConversionMap1to2.put("MsOfficeWordhasPDLInk", "MsOfficeWordPrintHasPDLInk");
        keyConversionMap1to2.put("MsOfficeWordisRotate", "MsOfficeWordPrintHasPDLRotate");
        keyConversionMap1to2.put("MsOfficeWordisPDLA3", "MsOfficeWordPrintHasPDLA3");
        keyConversionMap1to2.put("MsOfficeWordisPDLB4", "MsOfficeWordPrintHasPDLB4");
        keyConversionMap1to2.put("MsOfficeWordisPDLLedger", "MsOfficeWordPrintHasPDLLedger");
        keyConversionMap1to2.put("MsOfficeWordisPDLLegal", "MsOfficeWordPrintHasPDLLegal");
        keyConversionMap1to2.put("MsOfficeWordESPrinterModel", "MsOfficeWordPrintESPrinterModel");
        keyConversionMap1to2.put("MsOfficeWordGCPPrintModelName", "MsOfficeWordPrintGCPModelName");
        keyConversionMap1to2.put("MsOfficeWordGCPPrintModelId", "MsOfficeWordPrintGCPModelId");
        keyConversionMap1to2.put("MsOfficeWordGCPPapreSizeSupportArray", "MsOfficeWordPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("MsOfficeWordGCPColorSupportArray", "MsOfficeWordPrintGCPColorSupportArray");
        keyConversionMap1to2.put("MsOfficeWordGCPDuplxSupportArray", "MsOfficeWordPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("MsOfficeWordGCPBorderSupportArray", "MsOfficeWordPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("MsOfficeWordGCPMediaSupportArray", "MsOfficeWordPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("MsOfficeWordGCPSupportContentType", "MsOfficeWordPrintGCPSupportContentType");
        keyConversionMap1to2.put("MsOfficeWordGCPCapsFormat", "MsOfficeWordPrintGCPCapsFormat");
        keyConversionMap1to2.put("MsOfficeWordGCPFeedModeSupportArray", "MsOfficeWordPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("MsOfficeWordGCPDensitySupportArray", "MsOfficeWordPrintGCPDensitySupportArray");
        // The Word group ends with GCPHasCopies. Its GCPHasPaperSize value comes only from the Web
        // row, and its PaperBorder only from the Photo row.
        keyConversionMap1to2.put("MsOfficeWordGCPHasCopies", "MsOfficeWordPrintGCPHasCopies");

        // 以下mPrint Excel
        keyConversionMap1to2.put("MsOfficeExcelModelName", "MsOfficeExcelPrintModelName");
        // The Excel group follows the Word pattern: "Print" is added after the group name, and the
        // old mixed-case "has"/"is" spellings are kept on the left.
        keyConversionMap1to2.put("MsOfficeExcelNodeName", "MsOfficeExcelPrintNodeName");
        keyConversionMap1to2.put("MsOfficeExcelIpAddress", "MsOfficeExcelPrintIpAddress");
        keyConversionMap1to2.put("MsOfficeExcelLocation", "MsOfficeExcelPrintLocation");
        keyConversionMap1to2.put("MsOfficeExcelHasScanner", "MsOfficeExcelPrintDeviceSupportScanner");
        keyConversionMap1to2.put("MsOfficeExcelhasES", "MsOfficeExcelPrintDeviceIsESModel");
        keyConversionMap1to2.put("MsOfficeExcelhasNfc", "MsOfficeExcelPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("MsOfficeExcelhasGCP", "MsOfficeExcelPrintDeviceIsGCP");
        keyConversionMap1to2.put("MsOfficeExcelPrintSelected", "MsOfficeExcelPrintDeviceSelected");
        keyConversionMap1to2.put("MsOfficeExcelHasPS", "MsOfficeExcelPrintHasPS");
        keyConversionMap1to2.put("MsOfficeExcelHasPCL", "MsOfficeExcelPrintHasPCL");
        keyConversionMap1to2.put("MsOfficeExcelIsColor", "MsOfficeExcelPrintHasColor");
        keyConversionMap1to2.put("MsOfficeExcelHasDuplex", "MsOfficeExcelPrintHasDuplex");
        keyConversionMap1to2.put("MsOfficeExcelPaperSize", "MsOfficeExcelPrintPaperSize");
        keyConversionMap1to2.put("MsOfficeExcelMedia", "MsOfficeExcelPrintMedia");
        keyConversionMap1to2.put("MsOfficeExcelDuplex", "MsOfficeExcelPrintDuplex");
        keyConversionMap1to2.put("MsOfficeExcelColor", "MsOfficeExcelPrintColor");
        keyConversionMap1to2.put("MsOfficeExcelCopies", "MsOfficeExcelPrintCopies");
        keyConversionMap1to2.put("MsOfficeExcelLayout", "MsOfficeExcelPrintLayout");
        keyConversionMap1to2.put("MsOfficeExcelQuality", "MsOfficeExcelPrintQuality");
        keyConversionMap1to2.put("MsOfficeExcelESModelName", "MsOfficeExcelPrintESModelName");
        keyConversionMap1to2.put("MsOfficeExcelESMac", "MsOfficeExcelPrintESMac");
        keyConversionMap1to2.put("MsOfficeExcelESDensity", "MsOfficeExcelPrintESDensity");
        keyConversionMap1to2.put("MsOfficeExcelESFeedMode", "MsOfficeExcelPrintESFeedMode");
        keyConversionMap1to2.put("MsOfficeExcelhasPDL", "MsOfficeExcelPrintHasPDL");
        keyConversionMap1to2.put("MsOfficeExcelhasPDLLaser", "MsOfficeExcelPrintHasPDLLaser");
        keyConversionMap1to2.put("MsOfficeExcelhasPDLInk", "MsOfficeExcelPrintHasPDLInk");
        keyConversionMap1to2.put("MsOfficeExcelisRotate", "MsOfficeExcelPrintHasPDLRotate");
        keyConversionMap1to2.put("MsOfficeExcelisPDLA3", "MsOfficeExcelPrintHasPDLA3");
        keyConversionMap1to2.put("MsOfficeExcelisPDLB4", "MsOfficeExcelPrintHasPDLB4");
        keyConversionMap1to2.put("MsOfficeExcelisPDLLedger", "MsOfficeExcelPrintHasPDLLedger");
        keyConversionMap1to2.put("MsOfficeExcelisPDLLegal", "MsOfficeExcelPrintHasPDLLegal");
        keyConversionMap1to2.put("MsOfficeExcelESPrinterModel", "MsOfficeExcelPrintESPrinterModel");
        keyConversionMap1to2.put("MsOfficeExcelGCPPrintModelName", "MsOfficeExcelPrintGCPModelName");
        keyConversionMap1to2.put("MsOfficeExcelGCPPrintModelId", "MsOfficeExcelPrintGCPModelId");
        keyConversionMap1to2.put("MsOfficeExcelGCPPapreSizeSupportArray", "MsOfficeExcelPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("MsOfficeExcelGCPColorSupportArray", "MsOfficeExcelPrintGCPColorSupportArray");
        keyConversionMap1to2.put("MsOfficeExcelGCPDuplxSupportArray", "MsOfficeExcelPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("MsOfficeExcelGCPBorderSupportArray", "MsOfficeExcelPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("MsOfficeExcelGCPMediaSupportArray", "MsOfficeExcelPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("MsOfficeExcelGCPSupportContentType", "MsOfficeExcelPrintGCPSupportContentType");
        keyConversionMap1to2.put("MsOfficeExcelGCPCapsFormat", "MsOfficeExcelPrintGCPCapsFormat");
        keyConversionMap1to2.put("MsOfficeExcelGCPFeedModeSupportArray", "MsOfficeExcelPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("MsOfficeExcelGCPDensitySupportArray", "MsOfficeExcelPrintGCPDensitySupportArray");
        // As with Word, there is no Excel GCPHasPaperSize or PaperBorder entry. Those keys are
        // filled from the Web and Photo rows.
        keyConversionMap1to2.put("MsOfficeExcelGCPHasCopies", "MsOfficeExcelPrintGCPHasCopies");

        // 以下mPrint PowerPoint
        keyConversionMap1to2.put("MsOfficePowerPointModelName", "MsOfficePowerPointPrintModelName");
        // The PowerPoint group mirrors Excel entry for entry, with "PowerPoint" in place of
        // "Excel".
        keyConversionMap1to2.put("MsOfficePowerPointNodeName", "MsOfficePowerPointPrintNodeName");
        keyConversionMap1to2.put("MsOfficePowerPointIpAddress", "MsOfficePowerPointPrintIpAddress");
        keyConversionMap1to2.put("MsOfficePowerPointLocation", "MsOfficePowerPointPrintLocation");
        keyConversionMap1to2.put("MsOfficePowerPointHasScanner", "MsOfficePowerPointPrintDeviceSupportScanner");
        keyConversionMap1to2.put("MsOfficePowerPointhasES", "MsOfficePowerPointPrintDeviceIsESModel");
        keyConversionMap1to2.put("MsOfficePowerPointhasNfc", "MsOfficePowerPointPrintDeviceIsNFCModel");
        keyConversionMap1to2.put("MsOfficePowerPointhasGCP", "MsOfficePowerPointPrintDeviceIsGCP");
        keyConversionMap1to2.put("MsOfficePowerPointPrintSelected", "MsOfficePowerPointPrintDeviceSelected");
        keyConversionMap1to2.put("MsOfficePowerPointHasPS", "MsOfficePowerPointPrintHasPS");
        keyConversionMap1to2.put("MsOfficePowerPointHasPCL", "MsOfficePowerPointPrintHasPCL");
        keyConversionMap1to2.put("MsOfficePowerPointIsColor", "MsOfficePowerPointPrintHasColor");
        keyConversionMap1to2.put("MsOfficePowerPointHasDuplex", "MsOfficePowerPointPrintHasDuplex");
        keyConversionMap1to2.put("MsOfficePowerPointPaperSize", "MsOfficePowerPointPrintPaperSize");
        keyConversionMap1to2.put("MsOfficePowerPointMedia", "MsOfficePowerPointPrintMedia");
        keyConversionMap1to2.put("MsOfficePowerPointDuplex", "MsOfficePowerPointPrintDuplex");
        keyConversionMap1to2.put("MsOfficePowerPointColor", "MsOfficePowerPointPrintColor");
        keyConversionMap1to2.put("MsOfficePowerPointCopies", "MsOfficePowerPointPrintCopies");
        keyConversionMap1to2.put("MsOfficePowerPointLayout", "MsOfficePowerPointPrintLayout");
        keyConversionMap1to2.put("MsOfficePowerPointQuality", "MsOfficePowerPointPrintQuality");
        keyConversionMap1to2.put("MsOfficePowerPointESModelName", "MsOfficePowerPointPrintESModelName");
        keyConversionMap1to2.put("MsOfficePowerPointESMac", "MsOfficePowerPointPrintESMac");
        keyConversionMap1to2.put("MsOfficePowerPointESDensity", "MsOfficePowerPointPrintESDensity");
        keyConversionMap1to2.put("MsOfficePowerPointESFeedMode", "MsOfficePowerPointPrintESFeedMode");
        keyConversionMap1to2.put("MsOfficePowerPointhasPDL", "MsOfficePowerPointPrintHasPDL");
        keyConversionMap1to2.put("MsOfficePowerPointhasPDLLaser", "MsOfficePowerPointPrintHasPDLLaser");
        keyConversionMap1to2.put("MsOfficePowerPointhasPDLInk", "MsOfficePowerPointPrintHasPDLInk");
        keyConversionMap1to2.put("MsOfficePowerPointisRotate", "MsOfficePowerPointPrintHasPDLRotate");
        keyConversionMap1to2.put("MsOfficePowerPointisPDLA3", "MsOfficePowerPointPrintHasPDLA3");
        keyConversionMap1to2.put("MsOfficePowerPointisPDLB4", "MsOfficePowerPointPrintHasPDLB4");
        keyConversionMap1to2.put("MsOfficePowerPointisPDLLedger", "MsOfficePowerPointPrintHasPDLLedger");
        keyConversionMap1to2.put("MsOfficePowerPointisPDLLegal", "MsOfficePowerPointPrintHasPDLLegal");
        keyConversionMap1to2.put("MsOfficePowerPointESPrinterModel", "MsOfficePowerPointPrintESPrinterModel");
        keyConversionMap1to2.put("MsOfficePowerPointGCPPrintModelName", "MsOfficePowerPointPrintGCPModelName");
        keyConversionMap1to2.put("MsOfficePowerPointGCPPrintModelId", "MsOfficePowerPointPrintGCPModelId");
        keyConversionMap1to2.put("MsOfficePowerPointGCPPapreSizeSupportArray", "MsOfficePowerPointPrintGCPPaperSizeSupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPColorSupportArray", "MsOfficePowerPointPrintGCPColorSupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPDuplxSupportArray", "MsOfficePowerPointPrintGCPDuplexSupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPBorderSupportArray", "MsOfficePowerPointPrintGCPBorderSupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPMediaSupportArray", "MsOfficePowerPointPrintGCPMediaSupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPSupportContentType", "MsOfficePowerPointPrintGCPSupportContentType");
        keyConversionMap1to2.put("MsOfficePowerPointGCPCapsFormat", "MsOfficePowerPointPrintGCPCapsFormat");
        keyConversionMap1to2.put("MsOfficePowerPointGCPFeedModeSupportArray", "MsOfficePowerPointPrintGCPFeedModeSupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPDensitySupportArray", "MsOfficePowerPointPrintGCPDensitySupportArray");
        keyConversionMap1to2.put("MsOfficePowerPointGCPHasCopies", "MsOfficePowerPointPrintGCPHasCopies");

        // 以下SCAN
        keyConversionMap1to2.put("ScanModelName", "ScanModelName");
        // The scan group has no ES, GCP or print-setting keys. Most of its old keys already start
        // with "Scan", so they are mapped to themselves.
        keyConversionMap1to2.put("ScanNodeName", "ScanNodeName");
        keyConversionMap1to2.put("ScanIpAddress", "ScanIpAddress");
        keyConversionMap1to2.put("ScanLocation", "ScanLocation");
        keyConversionMap1to2.put("ScanHasScanner", "ScanDeviceSupportScanner");
        keyConversionMap1to2.put("ScanHasNfc", "ScanDeviceIsNFCModel");
        // Two old scan keys do not share the "Scan" prefix, this one and "DefaultScanPaperSize".
        // Both are mapped onto "Scan"-prefixed new keys.
        keyConversionMap1to2.put("ScannerSelected", "ScanDeviceSelected");
        keyConversionMap1to2.put("ScanCornerType", "ScanCornerType");
        keyConversionMap1to2.put("ScanEnableDuplex", "ScanEnableDuplex");
        keyConversionMap1to2.put("ScanEnableAutoScan", "ScanEnableAutoScan");
        keyConversionMap1to2.put("DefaultScanPaperSize", "ScanDefaultScanPaperSize");
        keyConversionMap1to2.put("ScanType", "ScanType");
        keyConversionMap1to2.put("ScanPaperSize", "ScanPaperSize");
        keyConversionMap1to2.put("ScanDuplexType", "ScanDuplexType");
    }

    /**
     * Reads every row of copyFromTable and inserts renamed rows into copyToTable. The source table
     * must have ssid, key and value in columns 1, 2 and 3; convertOldRecordWithNewKey reads those
     * same positions. Each mapped row gives one insert under its new key, and up to six more for
     * the fan-out keys below. The method opens no transaction, so a caller that wants all or
     * nothing must wrap the call in one.
     */
    public static void convert1to2(SQLiteDatabase db, String copyToTable, String copyFromTable) {
        // This is declared outside the try so the finally block can close it.
        Cursor cursor = null;
        try {
            // Both table names are pasted into the SQL text as given. "SELECT *" returns columns
            // in the table's declared order, which the fixed column indexes below depend on.
            cursor = db.rawQuery("SELECT * FROM " + copyFromTable, null);
            // An empty source table leaves moveToFirst false, so the method returns before
            // inserting anything. The finally block still closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // The loop is a do-while because moveToFirst has already placed the cursor on the
            // first row. A while(moveToNext()) loop here would skip that row. Any exception inside
            // the loop falls into the empty catch and ends the copy. Rows already inserted stay in
            // copyToTable.
            do {
                // columns: 1 = ssid, 2 = key, 3 = value
                String oldKey = cursor.getString(2);
                // The cast is needed because the map is raw-typed. A key that is not in the map
                // yields null, and that row is then skipped.
                String newKey = (String) keyConversionMap1to2.get(oldKey);
                // Only mapped rows are copied. The fan-out checks below run only after the row's
                // own key has been written.
                if (newKey != null) {
                    // 対象のキーが存在した場合は、キーを変換してデータを登録
                    convertOldRecordWithNewKey(db, copyToTable, cursor, newKey);
                    // some old keys are also copied to the matching keys of other print types
                    if ("PhotoPrintPaperBorder".equals(oldKey)) {
                        // Example: a row with ssid S, key "PhotoPrintPaperBorder" and value V
                        // first becomes (S, "PhotoPrintPaperBorder", V) through the map. These six
                        // calls then add the same S and V under six more keys, seven inserts in
                        // all. The cursor does not move between the calls, so each one reads the
                        // same row.
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "PDFPrintPaperBorder");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "TextPrintPaperBorder");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "WebPrintPaperBorder");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "MsOfficeWordPrintPaperBorder");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "MsOfficeExcelPrintPaperBorder");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "MsOfficePowerPointPrintPaperBorder");
                    } else if ("PhotoGCPHasCopies".equals(oldKey)) {
                        // The GCPHasCopies fan-out reaches only the PDF group. Text, Web and the
                        // Office groups map their own GCPHasCopies keys.
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "PDFPrintGCPHasCopies");
                    } else if ("PhotoGCPHasPaperSize".equals(oldKey)) {
                        // Only PDF gets GCPHasPaperSize from the Photo row. Text and Web map their
                        // own.
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "PDFPrintGCPHasPaperSize");
                    } else if ("WebGCPHasPaperSize".equals(oldKey)) {
                        // The three Office groups take their GCPHasPaperSize value from the Web
                        // row, not from Photo.
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "MsOfficeWordPrintGCPHasPaperSize");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "MsOfficeExcelPrintGCPHasPaperSize");
                        convertOldRecordWithNewKey(db, copyToTable, cursor, "MsOfficePowerPointPrintGCPHasPaperSize");
                    }
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
        } finally {
            // This runs on every path, including the early return and a swallowed exception, so
            // the cursor is closed once the method ends.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts one row into copyToTable. The ssid and value come from the cursor's current row, and
     * the key is the newKey passed in. The cursor is only read, never moved, so callers can call
     * this several times for one row. It returns true when the insert succeeds and false when
     * anything in it throws.
     */
    private static boolean convertOldRecordWithNewKey(SQLiteDatabase db, String copyToTable, Cursor cursor, String newKey) {
        try {
            // A fresh ContentValues is built for each insert, so values from one call never carry
            // over to the next.
            ContentValues values = new ContentValues();
            // Column 1 is the ssid and column 3 the value, the same layout as the column-2 key
            // read in convert1to2. A different source column order would copy the wrong fields.
            values.put("ssid", cursor.getString(1));
            values.put("key", newKey);
            values.put("value", cursor.getString(3));
            // insertOrThrow throws instead of returning -1. Any failure, such as a constraint on
            // the target table rejecting a repeated row, is caught below and turned into false,
            // and the conversion goes on with the next insert.
            db.insertOrThrow(copyToTable, null, values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether copyToTable can be queried. If the table is missing, the query fails and the
     * method returns false. An existing table counts as present even when it holds no rows,
     * because only the cursor is checked, not its row count.
     */
    public static boolean existTargetTable(SQLiteDatabase db, String copyToTable) {
        Cursor cursor;
        try {
            // "LIMIT 1" fetches at most one row, since the result is never read. The table name is
            // placed into the SQL as given.
            cursor = db.rawQuery("SELECT * FROM " + copyToTable + " LIMIT 1;", null);
        } catch (Exception ignored) {
            return false;
        }
        // Reaching this point means the query compiled. The cursor is closed at once, because only
        // its existence matters.
        if (cursor != null) {
            cursor.close();
            return true;
        }
        // This is reached only if rawQuery returned null without throwing.
        return false;
    }
}
