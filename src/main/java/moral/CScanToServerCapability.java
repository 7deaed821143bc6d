/*
 * Describes the settings offered for scans sent to a file server. Image settings are pinned to
 * single values: device defaults, simplex only, magnification 1000 in both directions, darkness 0,
 * and center erase, blank-image elimination and auto-upright fixed on. The storage path, server
 * address, user ID, domain name and password each accept a single-line string. The port number
 * gets an integer range, and CScanToServerParameters enforces its bounds.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

class CScanToServerCapability extends CScanCapability {
    CScanToServerCapability() {
        // head position
        List<String> headPositions = new ArrayList<>();
        // Each of these lists holds one entry, so the device default is the only choice.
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
        // Simplex is the only plex mode offered.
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

        // AutoUpright (isSettable = false, defaultValue = true)
        setAutoUpright(false, true);

        // FileStoragePath
        setFileStoragePath(new CCapability$CSingleLineStringSettableValues("FileStoragePath"));

        // FileServerAddress
        setFileServerAddress(new CCapability$CSingleLineStringSettableValues("FileServerAddress"));

        // FileServerPortNumber
        setFileServerPortNumber(1, 65536);

        // FileServerUserID
        setFileServerUserID(new CCapability$CSingleLineStringSettableValues("FileServerUserID"));

        // FileServerDomainName
        setFileServerDomainName(new CCapability$CSingleLineStringSettableValues("FileServerDomainName"));

        // FileServerPassword
        setFileServerPassword(new CCapability$CSingleLineStringSettableValues("FileServerPassword"));
    }
}
