/*
 * Offers one extra destination file format when three conditions hold: image processing is
 * enabled, the scanner lists at least one of several TIFF, JPEG, PNG or Exif formats, and the
 * manufacturer matches one of two names. It also registers, under that format name, which scanner
 * formats to use in priority order for binary scans and for grayscale or color scans. When image
 * processing is not possible, it registers empty lists instead.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

class CWSDFileFormatForDestination {
    private CWSDFileFormatForDestination() {
    }

    /**
     * Returns a raw list that stays empty unless every condition holds, in which case it holds the
     * single format name.
     */
    static List getFileFormats(CWSDMetaDataResponse meta, CWSDScannerElementsResponse elements) {
        List fileFormats = new ArrayList();

        if (CWSDPlugin.withImageProcessing()) {
            if (elements.formatValues().contains("tiff-single-uncompressed") ||
                    elements.formatValues().contains("tiff-single-g4") ||
                    elements.formatValues().contains("tiff-single-g3mh") ||
                    elements.formatValues().contains("tiff-single-jpeg-tn2") ||
                    elements.formatValues().contains("tiff-multi-uncompressed") ||
                    elements.formatValues().contains("tiff-multi-g4") ||
                    elements.formatValues().contains("tiff-multi-g3mh") ||
                    elements.formatValues().contains("tiff-multi-jpeg-tn2") ||
                    elements.formatValues().contains("jfif") ||
                    elements.formatValues().contains("png") ||
                    elements.formatValues().contains("exif")) {
                // A null manufacturer never matches, and the names are compared exactly, including
                // case.
                if (meta.manufacturer() != null && (meta.manufacturer().equals("FUJI XEROX") || meta.manufacturer().equals("FX"))) {
                    fileFormats.add("DocuWorks");
                }
            }
        }

        return fileFormats;
    }

    /**
     * Writes four entries, one for each pair of processing mode and color type, all keyed by the
     * same format name.
     */
    static void initializeFormatPriorityForScannerMap() {
        // Given color mode is binary
        String[] binaryFormatPriority = {
                "tiff-single-g4",
                "tiff-single-g3mh",
                "tiff-multi-g4",
                "tiff-multi-g3mh",
                "png",
                "tiff-single-uncompressed",
                "tiff-multi-uncompressed"
        };
        // Binary scans list the bilevel G4 and G3 MH TIFF compressions first, then PNG, then
        // uncompressed TIFF.
        CWSDScannerFormats.putFormatPriority(
                "DocuWorks",
                CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_POSSIBLE,
                CWSDScannerFormats$EColorModeType.BINARY,
                binaryFormatPriority);

        // Given color mode is gray scale or full color
        String[] contoneFormatPriority = {
                "jfif",
                "tiff-single-jpeg-tn2",
                "tiff-multi-jpeg-tn2",
                "exif",
                "png",
                "tiff-single-uncompressed",
                "tiff-multi-uncompressed"
        };
        // Grayscale and color scans list JPEG-based formats first, then PNG and uncompressed TIFF.
        CWSDScannerFormats.putFormatPriority(
                "DocuWorks",
                CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_POSSIBLE,
                CWSDScannerFormats$EColorModeType.CONTONE,
                contoneFormatPriority);

        // Image processing is impossible
        String[] emptyFormatPriority = {};
        // Both impossible-mode entries share one empty array, so no scanner format is listed for
        // them.
        CWSDScannerFormats.putFormatPriority(
                "DocuWorks",
                CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.BINARY,
                emptyFormatPriority);
        CWSDScannerFormats.putFormatPriority(
                "DocuWorks",
                CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.CONTONE,
                emptyFormatPriority);
    }
}
