/*
 * Key-name string constants for printer capabilities: feature flags, ES model fields and GCP
 * capability fields. An instance only holds the APLocationKVSKeys$PrinterKey given to its
 * constructor; the static constants need no instance.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$PrinterKey$DeviceParameters {

    /**
     * The string is what is stored as the key, so editing one leaves rows saved under the old text
     * out of reach of the new constant.
     */
    public static final String sHasColor            = "HasColor";
    public static final String sHasDuplex           = "HasDuplex";
    public static final String sHasPS               = "HasPS";
    public static final String sHasPDL              = "HasPDL";
    public static final String sHasPCL              = "HasPCL";
    public static final String sHasPDLLaser         = "HasPDLLaser";
    public static final String sHasPDLInk           = "HasPDLInk";
    public static final String sHasPDLLegal         = "HasPDLLegal";
    public static final String sHasPDLLedger        = "HasPDLLedger";
    public static final String sHasPDLA3            = "HasPDLA3";
    public static final String sHasPDLRotate        = "HasPDLRotate";
    public static final String sHasPDLB4            = "HasPDLB4";
    public static final String sESModelName         = "ESModelName";
    public static final String sESPrinterModel      = "ESPrinterModel";
    public static final String sESMac               = "ESMac";
    //GCPFlags
    public static final String sGCPModelId              = "GCPModelId";                 //PrinterName in the GCP utility.
    public static final String sGCPModelName            = "GCPModelName";               //MakeAndModel name of printer.
    public static final String sGCPSupportContentType   = "GCPSupportContentType" ;
    public static final String sGCPCapsFormat           = "GCPCapsFormat";
    public static final String sGCPHasPaperSize         = "GCPHasPaperSize";            //hasPaperSize or hasMediaSize
    public static final String sGCPHasCopies            = "GCPHasCopies";               //hasCopies or hasCopyCount
    /**
     * APLocationKVS keeps one String or byte[] per key, so whatever is stored under these Array
     * keys has to fit in a single such value.
     */
    public static final String sGCPColorSupportArray    = "GCPColorSupportArray";
    public static final String sGCPDuplexSupportArray   = "GCPDuplexSupportArray";
    public static final String sGCPPaperSizeSupportArray= "GCPPaperSizeSupportArray";   //hasPageSizeArray or hasMediaSizeArray
    public static final String sGCPFeedModeSupportArray = "GCPFeedModeSupportArray";
    public static final String sGCPMediaSupportArray    = "GCPMediaSupportArray";
    public static final String sGCPDensitySupportArray  = "GCPDensitySupportArray";
    /**
     * The trailing comment names other spellings, but only the text GCPBorderSupportArray is the
     * key.
     */
    public static final String sGCPBorderSupportArray   = "GCPBorderSupportArray";            //borderlessSupportArray;

    /**
     * Set once by the constructor and final, so an instance never changes owner.
     */
    final APLocationKVSKeys$PrinterKey owner;

    public APLocationKVSKeys$PrinterKey$DeviceParameters(APLocationKVSKeys$PrinterKey key) {
        owner = key;
    }
}
