/*
 * Names of output file formats, filed under KEY. Alongside the names it offers a lookup from
 * format to file extension, a test of which formats can hold several pages, and isValid, which
 * accepts exactly the eleven format constants. Every lookup matches by exact, case-sensitive
 * string.
 */
package moral;

import java.util.HashMap;
import java.util.Map;

public class CFileFormat {

    public static final String DOC = "DOC";
    public static final String EXIF = "EXIF";
    public static final String JFIF = "JFIF";
    public static final String KEY = "FileFormat";
    public static final String PDF = "PDF";
    public static final String PDF_A = "PDF/A";
    public static final String PNG = "PNG";
    public static final String TIFF_MULTI = "TIFF/Multi";
    public static final String TIFF_SINGLE = "TIFF/Single";
    public static final String XDW = "DocuWorks";
    public static final String XLS = "XLS";
    public static final String XPS = "XPS";

    /**
     * Several formats share an extension: both TIFFs map to tif, JFIF and EXIF to jpg, and PDF and
     * PDF/A to pdf. The format cannot be recovered from the extension.
     */
    private static final Map FILE_FORMAT_EXTENSION_MAP = new HashMap();
    static
    {
        FILE_FORMAT_EXTENSION_MAP.put(TIFF_SINGLE, "tif");
        FILE_FORMAT_EXTENSION_MAP.put(TIFF_MULTI, "tif");
        FILE_FORMAT_EXTENSION_MAP.put(JFIF, "jpg");
        FILE_FORMAT_EXTENSION_MAP.put(PDF, "pdf");
        FILE_FORMAT_EXTENSION_MAP.put(PDF_A, "pdf");
        FILE_FORMAT_EXTENSION_MAP.put(XDW, "xdw");
        FILE_FORMAT_EXTENSION_MAP.put(XPS, "xps");
        FILE_FORMAT_EXTENSION_MAP.put(PNG, "png");
        FILE_FORMAT_EXTENSION_MAP.put(DOC, "doc");
        FILE_FORMAT_EXTENSION_MAP.put(XLS, "xls");
        FILE_FORMAT_EXTENSION_MAP.put(EXIF, "jpg");
    }

    private CFileFormat() {
    }

    /**
     * Returns null for a format that is not in the map, including a null argument, since a HashMap
     * lookup of a missing key gives null.
     */
    static String fileExtension(String fileFormat) {
        return (String)FILE_FORMAT_EXTENSION_MAP.get(fileFormat);
    }

    /**
     * TIFF_SINGLE, JFIF, PNG and EXIF return false; a null format throws NullPointerException.
     */
    static boolean isMultiPageFileFormat(String fileFormat) {
        return fileFormat.equals(TIFF_MULTI) ||
                fileFormat.equals(PDF) ||
                fileFormat.equals(PDF_A) ||
                fileFormat.equals(XPS) ||
                fileFormat.equals(DOC) ||
                fileFormat.equals(XLS) ||
                fileFormat.equals(XDW);
    }

    /**
     * All eleven format constants are accepted; lowercase "pdf" is rejected because equals is
     * case-sensitive.
     */
    public static boolean isValid(String value) {
        return value.equals(TIFF_SINGLE) ||
                value.equals(TIFF_MULTI) ||
                value.equals(JFIF) ||
                value.equals(PDF) ||
                value.equals(PDF_A) ||
                value.equals(XPS) ||
                value.equals(PNG) ||
                value.equals(DOC) ||
                value.equals(XLS) ||
                value.equals(EXIF) ||
                value.equals(XDW);
    }
}
