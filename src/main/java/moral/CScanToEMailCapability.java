/*
 * Capability table for the scan-to-e-mail function, filled entirely in the constructor with fixed
 * values. Most list settings offer a single choice, and the three boolean features are registered
 * as unsupported with a true default. Magnification and darkness get equal min and max bounds.
 * Free-text fields get validating string objects, and the three address kinds share one validator
 * class.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

class CScanToEMailCapability extends CScanCapability {

    /**
     * Address setting that, after passing the single-line string rules, also refuses values longer
     * than 128 bytes.
     */
    static class CEMailAddressSettableValues extends CCapability$CSingleLineStringSettableValues {

        CEMailAddressSettableValues(String name) {
            super(name);
        }

        public boolean isSettable(String value) {
            if (super.isSettable(value) == false)
                return false;

            // getBytes() encodes with the platform default charset, which is UTF-8 on Android, so
            // the limit counts bytes rather than characters; 64 two-byte characters already reach
            // 128.
            if (value.getBytes().length > 128) {
                CLog.e("address is over 128 bytes");
                return false;
            }

            return true;
        }
    }

    CScanToEMailCapability() {
        List<String> headPositions = new ArrayList<>();
        headPositions.add("DeviceDefault");
        setHeadPositions(headPositions);
        setMagnificationFS(1000, 1000);
        setMagnificationSS(1000, 1000);

        List<String> imageModes = new ArrayList<>();
        imageModes.add("DeviceDefault");
        setImageModes(imageModes);

        List<String> plexes = new ArrayList<>();
        plexes.add("Simplex");
        setPlexes(plexes);

        List<String> compressionLevels = new ArrayList<>();
        compressionLevels.add("DeviceDefault");
        setCompressionLevels(compressionLevels);

        setDarkness(0, 0);

        List backgroundEliminations = new ArrayList();
        backgroundEliminations.add("DeviceDefault");
        setBackgroundEliminations(backgroundEliminations);

        setCenterErase(false, true);
        setBlankImageElimination(false, true);
        setDocumentName(new CDocumentNameSettableValues());
        setAutoUpright(false, true);
        // The same validator class is registered three times, once per address key, through
        // setEMailAddress, which accepts any name.
        setEMailAddress(new CEMailAddressSettableValues("EmailAddressTo"));
        setEMailAddress(new CEMailAddressSettableValues("EmailAddressCC"));
        setEMailAddress(new CEMailAddressSettableValues("EmailAddressBCC"));
        setEMailSubject(new CCapability$CSingleLineStringSettableValues("EmailSubject"));
        setEMailComment(new CCapability$CDefaultAnyStringSettableValues("EmailComment"));

        List<String> eMailTransmissionMethods = new ArrayList<>();
        eMailTransmissionMethods.add("Attachment");
        setEMailTransmissionMethods(eMailTransmissionMethods);
    }
}
