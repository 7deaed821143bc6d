package moral;

/**
 * Kind of colour mode: 1 bit black and white, or continuous tone (grayscale and full colour).
 */
enum CWSDScannerFormats$EColorModeType {
    /**
     * A "BlackAndWhite" colour mode maps to BINARY; every other mode, null included, maps to
     * CONTONE.
     */
    BINARY,
    CONTONE,
}
