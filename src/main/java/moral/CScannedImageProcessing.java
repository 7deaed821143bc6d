package moral;

/**
 * Access to the optional image processing component for scanned files: checks the scanned files
 * and converts them to the file format the user asked for. Without the component, files are
 * neither checked nor converted.
 */
class CScannedImageProcessing {

    /** True when the image processing component is available. */
    static final boolean sConvertable;

    static {
        boolean convertable;
        try {
            // Only the class's presence is tested. The answer is fixed for the life of the
            // process.
            Class.forName("moral.CImageProcessing");
            convertable = true;
        } catch (ClassNotFoundException e) {
            convertable = false;
        }
        sConvertable = convertable;
    }

    private CScannedImageProcessing() {
    }

    /**
     * Create conversion parameters.
     * @return conversion parameters
     */
    static CScannedImageProcessing$CScannedFileFormatConversionParameters createParameters() {
        if (!sConvertable) {
            // Without the component, the parameters are made without an object from the converter.
            return new CScannedImageProcessing$CScannedFileFormatConversionParameters();
        }
        return new CScannedImageProcessing$CScannedFileFormatConversionParameters(
                CImageProcessing.fileFormatConverter().createParameters());
    }

    /**
     * Start a conversion.
     * @param parameters conversion parameters
     * @param listener listener of the result
     * @return sequence ID of the conversion, 0 or less if it did not start
     */
    static int convert(CScannedImageProcessing$CScannedFileFormatConversionParameters parameters,
                       CScannedImageProcessing$IScannedFileFormatConversionListener listener) {
        // 0 means the conversion did not start: there is no component, or the parameters hold
        // nothing from the converter.
        if (!sConvertable || parameters.parameters() == null) {
            return 0;
        }
        return CImageProcessing.fileFormatConverter().convert(
                (IFileFormatConversionParameters) parameters.parameters(),
                new CScannedImageProcessing$1(listener));
    }

    /**
     * Check that a scanned file is of the given file format.
     * @param path path of the file
     * @param fileFormat file format
     * @return true if the file is of the format, or if it cannot be checked
     */
    static boolean check(String path, String fileFormat) {
        // Without the component every file passes unchecked.
        if (!sConvertable) {
            return true;
        }
        // The checker takes the format first and the path second, the reverse of this method.
        return CFileFormatChecker.check(fileFormat, path);
    }
}
