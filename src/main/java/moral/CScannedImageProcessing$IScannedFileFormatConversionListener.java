/*
 * Callbacks that receive a finished conversion's output directory and file names, or a failure
 * message.
 */
package moral;

import java.util.List;

interface CScannedImageProcessing$IScannedFileFormatConversionListener {
    void onFileFormatConverted(int parameters, String directory, List fileNames);

    void onFileFormatConvertionFailed(int parameters, String message);
}
