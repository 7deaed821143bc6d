package moral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses the format (WSD FormatValue) that the scanner is asked for, from the file format the
 * user wants, the colour mode and the formats the scanner supports.
 */
class CWSDScannerFormats {

    /**
     * Format priorities keyed by file format, image processing mode and colour mode type.
     */
    private static final Map sFormatPriorityMap = new HashMap();

    static {
        // With image processing, any raster format can be converted afterwards, so single-page and
        // multi-page TIFF and PNG are all acceptable. Compressed forms come before uncompressed
        // ones.
        String[] binaryRaster = {
                "tiff-single-g4", "tiff-single-g3mh", "tiff-multi-g4", "tiff-multi-g3mh",
                "png", "tiff-single-uncompressed", "tiff-multi-uncompressed"
        };
        String[] contoneRaster = {
                "jfif", "tiff-single-jpeg-tn2", "tiff-multi-jpeg-tn2", "exif",
                "png", "tiff-single-uncompressed", "tiff-multi-uncompressed"
        };
        // PDF, TIFF/Single and TIFF/Multi share the same lists; the component turns whatever
        // arrives into the wanted file.
        for (String fileFormat : new String[] { "PDF", "TIFF/Single", "TIFF/Multi" }) {
            putFormatPriority(fileFormat, CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_POSSIBLE,
                    CWSDScannerFormats$EColorModeType.BINARY, binaryRaster);
            putFormatPriority(fileFormat, CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_POSSIBLE,
                    CWSDScannerFormats$EColorModeType.CONTONE, contoneRaster);
        }
        // JFIF has no BINARY entry here or below, so a black-and-white JFIF request gets null.
        putFormatPriority("JFIF", CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_POSSIBLE,
                CWSDScannerFormats$EColorModeType.CONTONE, contoneRaster);

        // Without image processing the scanner must deliver the file format itself.
        putFormatPriority("TIFF/Single", CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.BINARY,
                new String[] { "tiff-single-g4", "tiff-single-g3mh", "tiff-single-uncompressed" });
        putFormatPriority("TIFF/Single", CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.CONTONE,
                new String[] { "tiff-single-jpeg-tn2", "tiff-single-uncompressed" });
        putFormatPriority("TIFF/Multi", CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.BINARY,
                new String[] { "tiff-multi-g4", "tiff-multi-g3mh", "tiff-multi-uncompressed" });
        putFormatPriority("TIFF/Multi", CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.CONTONE,
                new String[] { "tiff-multi-jpeg-tn2", "tiff-multi-uncompressed" });
        putFormatPriority("JFIF", CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE,
                CWSDScannerFormats$EColorModeType.CONTONE, new String[] { "jfif" });

        // EXIF and PDF/A are asked of the scanner as they are, with or without image processing.
        for (CWSDScannerFormats$EImageProcessingMode mode : CWSDScannerFormats$EImageProcessingMode.values()) {
            // EXIF has only a CONTONE entry, so a black-and-white EXIF request gets null.
            putFormatPriority("EXIF", mode, CWSDScannerFormats$EColorModeType.CONTONE, new String[] { "exif" });
            putFormatPriority("PDF/A", mode, CWSDScannerFormats$EColorModeType.BINARY, new String[] { "pdf-a" });
            putFormatPriority("PDF/A", mode, CWSDScannerFormats$EColorModeType.CONTONE, new String[] { "pdf-a" });
        }

        // Destination-specific formats (DocuWorks).
        CWSDFileFormatForDestination.initializeFormatPriorityForScannerMap();
    }

    /** Formats (FormatValue) the scanner supports. */
    private final List mFormatValues;

    /**
     * Create instance.
     * @param formatValues formats (FormatValue) the scanner supports
     */
    CWSDScannerFormats(List formatValues) {
        // The list is copied, so later changes to the caller's list do not change the choice.
        mFormatValues = new ArrayList(formatValues);
    }

    private static String key(String fileFormat,
                              CWSDScannerFormats$EImageProcessingMode mode,
                              CWSDScannerFormats$EColorModeType colorModeType) {
        // For example "TIFF/Single/IMAGEPROCESSING_POSSIBLE/BINARY". The enum names hold no "/",
        // so the last two parts always keep the keys apart.
        return fileFormat + "/" + mode + "/" + colorModeType;
    }

    /**
     * Register the scanner formats to try, best first, for a file format.
     * @param fileFormat file format the user wants
     * @param mode image processing mode
     * @param colorModeType colour mode type
     * @param priority scanner formats, best first
     */
    static synchronized void putFormatPriority(String fileFormat,
                                               CWSDScannerFormats$EImageProcessingMode mode,
                                               CWSDScannerFormats$EColorModeType colorModeType,
                                               String[] priority) {
        // A later call for the same key replaces the earlier list. The lock is shared with lookups
        // because other classes may register lists.
        sFormatPriorityMap.put(key(fileFormat, mode, colorModeType), priority);
    }

    /**
     * Return the scanner format to ask for.
     * @param fileFormat file format the user wants
     * @param colorMode colour mode
     * @return scanner format, null if the scanner supports none that fits
     */
    String fileFormatForScanner(String fileFormat, String colorMode) {
        // Read on every call, not kept, so the current plugin state decides.
        CWSDScannerFormats$EImageProcessingMode mode = CWSDPlugin.withImageProcessing()
                ? CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_POSSIBLE
                : CWSDScannerFormats$EImageProcessingMode.IMAGEPROCESSING_IMPOSSIBLE;
        CWSDScannerFormats$EColorModeType colorModeType = "BlackAndWhite".equals(colorMode)
                ? CWSDScannerFormats$EColorModeType.BINARY
                : CWSDScannerFormats$EColorModeType.CONTONE;
        String[] priority;
        synchronized (CWSDScannerFormats.class) {
            priority = (String[]) sFormatPriorityMap.get(key(fileFormat, mode, colorModeType));
        }
        // No list for this combination, such as JFIF in black and white, means no format.
        if (priority == null) {
            return null;
        }
        // The first format in priority order that the scanner supports wins; the scanner's own
        // order does not matter. For example, a PDF in black and white on a scanner with "png" and
        // "tiff-multi-g4" gets "tiff-multi-g4".
        for (String format : priority) {
            if (mFormatValues.contains(format)) {
                return format;
            }
        }
        return null;
    }

    /**
     * Return the file format of files the scanner sends in a scanner format.
     * @param fileFormatForScanner scanner format (FormatValue)
     * @return file format, null if unknown
     */
    static String fileFormatForFileStorer(String fileFormatForScanner) {
        // Null is handled before the switch, which would throw on null. TIFF forms map by page
        // count alone, whatever the compression.
        if (fileFormatForScanner == null) {
            return null;
        } else if (fileFormatForScanner.startsWith("tiff-single-")) {
            return "TIFF/Single";
        } else if (fileFormatForScanner.startsWith("tiff-multi-")) {
            return "TIFF/Multi";
        }
        switch (fileFormatForScanner) {
            case "jfif":
                return "JFIF";
            case "exif":
                return "EXIF";
            case "png":
                return "PNG";
            case "pdf-a":
                return "PDF/A";
            case "xps":
                return "XPS";
            default:
                return null;
        }
    }
}
