package moral;

import java.util.ArrayList;
import java.util.List;

/**
 * Capability set for scan to mailbox: every choice is fixed to one value, with device defaults,
 * simplex and 1000 to 1000 magnification.
 */
class CScanToMailboxCapability extends CScanCapability {
    CScanToMailboxCapability() {
        // head position
        List<String> headPositions = new ArrayList<>();
        // A single entry leaves the device to choose the head position.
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
        // Only simplex is offered for this destination.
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

        // Mailbox Password
        setMailboxPassword(new CCapability$CSingleLineStringSettableValues("MailboxPassword"));
    }
}
