/*
 * Callbacks that report converted file paths, completion of all conversions, or a failure message.
 */
package moral;

import java.util.List;

interface CScannedFileFormatConverter$IScannedFilesConverterDelegete {
    void onFileConverted(List<String> fileList);

    void onFileConvertionCompleted();

    void onFileConvertionFailed(String message);
}
