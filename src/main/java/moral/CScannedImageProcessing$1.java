/*
 * Adapter that forwards conversion-engine callbacks to a scanned-file listener, keeping the
 * integer argument, directory and names, or the failure message, unchanged.
 */
package moral;

import java.util.List;

final class CScannedImageProcessing$1 implements IFileFormatConversionListener {
    final CScannedImageProcessing$IScannedFileFormatConversionListener val$listener;

    CScannedImageProcessing$1(CScannedImageProcessing$IScannedFileFormatConversionListener listener) {
        this.val$listener = listener;
    }

    @Override
    public void onFailed(int parameters, String message) {
        // The engine's onFailed maps to onFileFormatConvertionFailed.
        this.val$listener.onFileFormatConvertionFailed(parameters, message);
    }

    @Override
    public void onFileConverted(int parameters,
                                String directory,
                                List originalFileNames) {
        this.val$listener.onFileFormatConverted(parameters, directory, originalFileNames);
    }
}
