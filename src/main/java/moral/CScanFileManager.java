/*
 * Reports whether a scan could be saved in a folder under a given name and format without clashing
 * with existing files; a null argument counts as no clash.
 */
package moral;

import java.io.File;
import java.util.regex.Pattern;

final class CScanFileManager {

    static boolean validateFilePath(String storageLocation, final String fileName, String fileFormat) {
        if (storageLocation == null || fileName == null || fileFormat == null)
            return true;

        String ext = CFileFormat.fileExtension(fileFormat);

        // A multi-page format writes one name.ext file, while other formats write numbered pages,
        // so any case-insensitive name-digits.ext match counts as a clash; an unreadable folder
        // gives null, which counts as no clash.
        if (CFileFormat.isMultiPageFileFormat(fileFormat)) {
            return !new java.io.File(storageLocation, fileName + "." + ext).exists();
        } else {
            File[] pages = new File(storageLocation).listFiles((java.io.File dir, String name)
                    -> name.matches("(?i)" + Pattern.quote(fileName) + "-[0-9]+\\." + Pattern.quote(ext)));
            return pages == null || pages.length == 0;
        }
    }

    private CScanFileManager() {
    }
}
