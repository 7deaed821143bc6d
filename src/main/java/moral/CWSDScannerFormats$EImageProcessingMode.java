package moral;

/**
 * Whether scanned files can be converted by the image processing component.
 */
enum CWSDScannerFormats$EImageProcessingMode {
    /**
     * Chosen from CWSDPlugin.withImageProcessing() each time a scanner format is picked.
     */
    IMAGEPROCESSING_POSSIBLE,
    IMAGEPROCESSING_IMPOSSIBLE,
}
