package jp.co.beltelio.printlib;

public enum ePrintLanguageType {
    PCL,
    /**
     * Selected by PrinterModels for multifunction models.
     */
    HBPL_AIO, // HBPL AIO (複合機)
    HBPL_SFP, // HBPL SFP (プリンター)
    BPDL,
    PDF,
    XDW,
    XBD,
    /**
     * Set by the app's document jobs for DocuWorks files (xdw or xbd).
     */
    XDW_XBD,
    /**
     * Not returned by PrinterModels, which falls back to PCL.
     */
    UNKNOWN
}
