/*
 * Describes what a scan saved to the device's own storage may be set to. Most settings are pinned
 * to a single choice: device defaults, simplex only, a magnification of 1000 in both directions
 * (minimum equals maximum), darkness 0, and center erase, blank-image elimination and auto-upright
 * fixed on. Only the document name and the storage directory are left open, and the directory is
 * checked against the real file system.
 */
package moral;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CScanToOneselfCapability extends CScanCapability {
    CScanToOneselfCapability() {
        // head position
        List<String> headPositions = new ArrayList<>();
        // Each list holds a single entry, so the device default is the only choice offered for
        // these settings.
        headPositions.add("DeviceDefault");
        setHeadPositions(headPositions);

        // magnification fs
        setMagnificationFS(1000, 1000);

        // magnification ss
        setMagnificationSS(1000, 1000);

        // image mode
        List<String> imageModes = new ArrayList<>();
        imageModes.add("DeviceDefault");
        setImageModes(imageModes);

        // plex mode
        List<String> plexes = new ArrayList<>();
        // Only one-sided scanning is offered.
        plexes.add("Simplex");
        setPlexes(plexes);

        // compression level
        List<String> compressionLevels = new ArrayList<>();
        compressionLevels.add("DeviceDefault");
        setCompressionLevels(compressionLevels);

        // darkness
        setDarkness(0, 0);

        // Background Elimination
        List<String> backgroundEliminations = new ArrayList<>();
        backgroundEliminations.add("DeviceDefault");
        setBackgroundEliminations(backgroundEliminations);

        // Center Erase (isSettable = false, defaultValue = true)
        setCenterErase(false, true);

        // Blank Image Elimination (isSettable = false, defaultValue = true)
        setBlankImageElimination(false, true);

        // DocumentName
        setDocumentName(new CDocumentNameSettableValues());

        // AutoUpright (isSettable = false,  defaultValue = true)
        setAutoUpright(false, true);

        // FileStoragePath
        setFileStoragePath(new CFileStoragePathSettableValues());
    }

    /**
     * Checks a storage path against the file system when the value is offered.
     */
    private static class CFileStoragePathSettableValues extends CSettableValues {
        CFileStoragePathSettableValues() {
            super("FileStoragePath");
        }

        @Override
        public boolean isSettable(String value) {
            // A path is accepted only if it exists, is a directory and is writable when the check
            // runs; any other path is logged and refused.
            File file = new File(value);
            if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
                CLog.e("FileStoragePath isn't existing / writable / directory : " + value);
                return false;
            }
            return true;
        }
    }
}
