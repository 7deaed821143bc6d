/*
 * Wraps an opaque parameter object and forwards each setter to it as
 * IFileFormatConversionParameters. When conversion is unavailable (sConvertable false) or the
 * object is null, a setter does nothing and still reports OK, so callers need no separate check.
 */
package moral;

import java.util.List;

class CScannedImageProcessing$CScannedFileFormatConversionParameters {
    private final Object mParameters;

    /**
     * Builds an empty wrapper; every setter on it is a no-op that returns OK.
     */
    CScannedImageProcessing$CScannedFileFormatConversionParameters() {
        this.mParameters = null;
    }

    CScannedImageProcessing$CScannedFileFormatConversionParameters(Object parameters) {
        this.mParameters = parameters;
    }

    /**
     * Gives back the wrapped object, possibly null, for the code that runs the conversion.
     */
    final Object parameters() {
        return this.mParameters;
    }

    IParameters.ESettingResult setFileFormats(String originalFileFormat, String targetFileFormat) {
        return !CScannedImageProcessing.sConvertable || this.mParameters == null
                ? IParameters.ESettingResult.OK
                : ((IFileFormatConversionParameters)this.mParameters)
                .setFileFormats(originalFileFormat, targetFileFormat);
    }

    IParameters.ESettingResult setFileStoragePath(String storagePath) {
        return !CScannedImageProcessing.sConvertable || this.mParameters == null
                ? IParameters.ESettingResult.OK
                : ((IFileFormatConversionParameters)this.mParameters)
                .setFileStoragePath(storagePath);
    }

    IParameters.ESettingResult setOriginalFilePath(String path) {
        return !CScannedImageProcessing.sConvertable || this.mParameters == null
                ? IParameters.ESettingResult.OK
                : ((IFileFormatConversionParameters)this.mParameters)
                .setOriginalFilePath(path);
    }

    /**
     * Takes one directory plus bare file names, the form used for a multi-page merge.
     */
    IParameters.ESettingResult setOriginalFilePaths(String directory, List list) {
        return !CScannedImageProcessing.sConvertable || this.mParameters == null
                ? IParameters.ESettingResult.OK
                : ((IFileFormatConversionParameters)this.mParameters)
                .setOriginalFilePaths(directory, list);
    }
}
