/*
 * Describes which scan settings a scanner function accepts. Each setting is stored under a string
 * key through the inherited addSettableValues and read back through settableValues. A subclass
 * such as CScanToEMailCapability fills this table by calling the package-private setters, and
 * callers then query it through the public getters of IScanCapability. Scan and output sizes are
 * also kept in two local lists of size and direction pairs, which are searched by
 * isScanSizeSettable and isOutputSizeSettable. The getters for InputDevice, Resolution,
 * ScanDirection and ScanSize assert that their key was registered, so those four must be set
 * before they are read.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

abstract class CScanCapability extends CCapability implements IScanCapability {

    /**
     * Immutable pair of a medium size name and a direction, matched in the size lookups by exact,
     * case-sensitive string equality on both parts.
     */
    static class CMediumSizeAndDirection {

        CMediumSizeAndDirection(String size, String direction) {
            mSize = size;
            mDirection = direction;
        }

        String direction() {
            return mDirection;
        }

        String size() {
            return mSize;
        }

        private final String mSize;

        private final String mDirection;
    }

    /**
     * Single-line string setting for the DocumentName key that also rejects characters commonly
     * not allowed in file names.
     */
    static class CDocumentNameSettableValues extends CCapability$CSingleLineStringSettableValues {

        CDocumentNameSettableValues() {
            super("DocumentName");
        }

        public boolean isSettable(String value) {
            // The superclass rules run first, so only a value that already passes them is checked
            // against the character pattern.
            if (super.isSettable(value) == false)
                return false;

            // The pattern matches any of < > : * ? / \ | or a double quote anywhere in the value;
            // the backslash needs four escapes, two for Java and two for the regex, so "scan:1" is
            // rejected and "scan_1" passes.
            if (value.matches(".*[<>:*?/\\\\|\"].*")) {
                CLog.e("DocumentName includes invalid char : " + value);
                return false;
            }

            return true;
        }
    }

    /**
     * Both lists start empty, so until sizes are added every isScanSizeSettable and
     * isOutputSizeSettable call returns false.
     */
    CScanCapability() {
        mScanSizeList = new ArrayList();
        mOutputSizeList = new ArrayList();
    }

    /**
     * Size and direction must both be non-null here, unlike scan sizes; a repeated pair is
     * appended again, which does not change any lookup result.
     */
    void addOutputSizeSettable(String size, String direction) {
        CAssert.assertNotNull(size);
        CAssert.assertNotNull(direction);

        mOutputSizeList.add(new CMediumSizeAndDirection(size, direction));
    }

    /**
     * A null direction is stored as "", matching the way isScanSizeSettable maps a null query
     * direction, so size-only entries can still be found.
     */
    void addScanSizeSettable(String size, String direction) {
        CAssert.assertNotNull(size);

        if (direction == null)
            direction = "";

        mScanSizeList.add(new CMediumSizeAndDirection(size, direction));
    }

    /**
     * Each getter reads a fixed key that must equal the one its setter writes; for example
     * autoUprights() reads "AutoUpright", which setAutoUpright registers. Getters marked final
     * cannot be overridden by subclasses, while unmarked ones such as this can.
     */
    public ISettableValues autoUprights() {
        return settableValues("AutoUpright");
    }

    public final ISettableValues backgroundEliminations() {
        return settableValues("BackgroundElimination");
    }

    public final ISettableValues blankImageElimination() {
        return settableValues("BlankImageElimination");
    }

    public final ISettableValues centerErase() {
        return settableValues("CenterErase");
    }

    public final ISettableValues colorModes() {
        return settableValues("ColorMode");
    }

    public final ISettableValues compressionLevels() {
        return settableValues("CompressionLevel");
    }

    public final ISettableValues darkness() {
        return settableValues("Darkness");
    }

    public ISettableValues documentName() {
        return settableValues("DocumentName");
    }

    /**
     * Reads only the EmailAddressTo key; CScanToEMailParameters uses this one settable-values
     * object to validate addresses of every kind.
     */
    public ISettableValues eMailAddress() {
        return settableValues("EmailAddressTo");
    }

    public ISettableValues eMailComment() {
        return settableValues("EmailComment");
    }

    public ISettableValues eMailSubject() {
        return settableValues("EmailSubject");
    }

    /**
     * The key is spelled EMailTransmissionMethod with a capital M, unlike the Email keys, so the
     * setter, the getter and the parameter code must all use the same spelling.
     */
    public ISettableValues eMailTransmissionMethods() {
        return settableValues("EMailTransmissionMethod");
    }

    public final ISettableValues fileFormats() {
        return settableValues("FileFormat");
    }

    public ISettableValues fileServerAddress() {
        return settableValues("FileServerAddress");
    }

    public ISettableValues fileServerDomainName() {
        return settableValues("FileServerDomainName");
    }

    public ISettableValues fileServerPassword() {
        return settableValues("FileServerPassword");
    }

    public ISettableValues fileServerPortNumber() {
        return settableValues("FileServerPortNumber");
    }

    public ISettableValues fileServerUserID() {
        return settableValues("FileServerUserID");
    }

    public ISettableValues fileStoragePath() {
        return settableValues("FileStoragePath");
    }

    public ISettableValues fileTransferProtocols() {
        return settableValues("FileTransferProtocol");
    }

    public final ISettableValues headPositions() {
        return settableValues("HeadPosition");
    }

    public final ISettableValues imageModes() {
        return settableValues("ImageMode");
    }

    public final ISettableValues inputDevices() {
        // InputDevice is mandatory element.
        CAssert.assertTrue(hasSettableValues("InputDevice"));
        return settableValues("InputDevice");
    }

    /**
     * Both arguments are required, and a null one is logged and then thrown; otherwise the result
     * is a linear search for an entry whose size and direction both equal the arguments.
     */
    public boolean isOutputSizeSettable(String size, String direction) {
        if (size == null) {
            CLog.e("size is null");
            throw new NullPointerException("size is null");
        }

        if (direction == null) {
            CLog.e("direction is null");
            throw new NullPointerException("direction is null");
        }

        for (CMediumSizeAndDirection item : mOutputSizeList) {
            if (item.size().equals(size) && item.direction().equals(direction))
                return true;
        }

        return false;
    }

    /**
     * A null direction becomes "", so it matches only entries added with a null or empty
     * direction; after addScanSizeSettable("A4", null), the queries ("A4", null) and ("A4", "")
     * are true while ("A4", "D1") is false.
     */
    public boolean isScanSizeSettable(String size, String direction) {
        if (size == null) {
            CLog.e("size is null");
            throw new NullPointerException("size is null");
        }

        if (direction == null) {
            direction = "";
        }

        for (CMediumSizeAndDirection item : mScanSizeList) {
            if (item.size().equals(size) && item.direction().equals(direction))
                return true;
        }

        return false;
    }

    public final ISettableValues magnification() {
        return settableValues("Magnification");
    }

    public final ISettableValues magnificationFS() {
        return settableValues("MagnificationFS");
    }

    public final ISettableValues magnificationSS() {
        return settableValues("MagnificationSS");
    }

    public ISettableValues mailboxNumber() {
        return settableValues("MailboxNumber");
    }

    public ISettableValues mailboxPassword() {
        return settableValues("MailboxPassword");
    }

    public final ISettableValues ocrLanguages() {
        return settableValues("OCRLanguage");
    }

    public ISettableValues outputDirections() {
        return settableValues("OutputDirection");
    }

    /**
     * Returns the OutputSize key values, which are separate from mOutputSizeList; that list holds
     * the size and direction pairs checked by isOutputSizeSettable.
     */
    public final ISettableValues outputSizes() {
        return settableValues("OutputSize");
    }

    public final ISettableValues plexes() {
        return settableValues("Plex");
    }

    public final ISettableValues resolutions() {
        // Resolution is mandatory element.
        CAssert.assertTrue(hasSettableValues("Resolution"));
        return settableValues("Resolution");
    }

    public final ISettableValues scanDirections() {
        // ScanDirection is mandatory element.
        CAssert.assertTrue(hasSettableValues("ScanDirection"));
        return settableValues("ScanDirection");
    }

    public final ISettableValues scanSizes() {
        // ScanSize is mandatory element.
        CAssert.assertTrue(hasSettableValues("ScanSize"));
        return settableValues("ScanSize");
    }

    /**
     * Boolean features register two flags: whether the feature is supported, and its default
     * value.
     */
    void setAutoUpright(boolean support, boolean def) {
        addSettableValues("AutoUpright", support, def);
    }

    /**
     * List-based setters pass the allowed values to addSettableValues under the same fixed key
     * that the matching getter reads.
     */
    void setBackgroundEliminations(List values) {
        addSettableValues("BackgroundElimination", values);
    }

    void setBlankImageElimination(boolean support, boolean def) {
        addSettableValues("BlankImageElimination", support, def);
    }

    void setCenterErase(boolean support, boolean def) {
        addSettableValues("CenterErase", support, def);
    }

    void setColorModes(List properties) {
        addSettableValues("ColorMode", properties);
    }

    void setCompressionLevels(List values) {
        addSettableValues("CompressionLevel", values);
    }

    /**
     * Integer settings are registered as a min and max pair; CScanToEMailCapability passes equal
     * bounds such as (0, 0).
     */
    void setDarkness(int min, int max) {
        addSettableValues("Darkness", min, max);
    }

    /**
     * The values object carries its own key through name(), and the assertion ensures it is the
     * DocumentName key that documentName() reads; the other object-based setters follow the same
     * pattern for their keys.
     */
    void setDocumentName(ISettableValues prop) {
        CAssert.assertEquals("DocumentName", prop.name());
        addSettableValues(prop);
    }

    /**
     * Unlike the other object-based setters, this one accepts any name(); CScanToEMailCapability
     * passes objects named EmailAddressTo, EmailAddressCC and EmailAddressBCC through it.
     */
    void setEMailAddress(ISettableValues prop) {
        addSettableValues(prop);
    }

    void setEMailComment(ISettableValues prop) {
        CAssert.assertEquals("EmailComment", prop.name());
        addSettableValues(prop);
    }

    void setEMailSubject(ISettableValues prop) {
        CAssert.assertEquals("EmailSubject", prop.name());
        addSettableValues(prop);
    }

    void setEMailTransmissionMethods(List values) {
        addSettableValues("EMailTransmissionMethod", values);
    }

    void setFileFormats(List properties) {
        addSettableValues("FileFormat", properties);
    }

    void setFileServerAddress(ISettableValues prop) {
        CAssert.assertEquals("FileServerAddress", prop.name());
        addSettableValues(prop);
    }

    void setFileServerDomainName(ISettableValues prop) {
        CAssert.assertEquals("FileServerDomainName", prop.name());
        addSettableValues(prop);
    }

    void setFileServerPassword(ISettableValues prop) {
        CAssert.assertEquals("FileServerPassword", prop.name());
        addSettableValues(prop);
    }

    void setFileServerPortNumber(int min, int max) {
        addSettableValues("FileServerPortNumber", min, max);
    }

    void setFileServerUserID(ISettableValues prop) {
        CAssert.assertEquals("FileServerUserID", prop.name());
        addSettableValues(prop);
    }

    void setFileStoragePath(ISettableValues prop) {
        CAssert.assertEquals("FileStoragePath", prop.name());
        addSettableValues(prop);
    }

    void setFileTransferProtocols(List values) {
        addSettableValues("FileTransferProtocol", values);
    }

    void setHeadPositions(List values) {
        addSettableValues("HeadPosition", values);
    }

    void setImageModes(List values) {
        addSettableValues("ImageMode", values);
    }

    void setInputDevices(List values) {
        addSettableValues("InputDevice", values);
    }

    void setMagnification(int min, int max) {
        addSettableValues("Magnification", min, max);
    }

    void setMagnificationFS(int min, int max) {
        addSettableValues("MagnificationFS", min, max);
    }

    void setMagnificationSS(int min, int max) {
        addSettableValues("MagnificationSS", min, max);
    }

    void setMailboxNumber(int min, int max) {
        addSettableValues("MailboxNumber", min, max);
    }

    void setMailboxPassword(ISettableValues prop) {
        CAssert.assertEquals("MailboxPassword", prop.name());
        addSettableValues(prop);
    }

    void setOCRLanguages(List values) {
        addSettableValues("OCRLanguage", values);
    }

    void setOutputDirections(List values) {
        addSettableValues("OutputDirection", values);
    }

    void setOutputSizes(List values) {
        addSettableValues("OutputSize", values);
    }

    void setPlexes(List values) {
        addSettableValues("Plex", values);
    }

    void setResolutions(List properties) {
        addSettableValues("Resolution", properties);
    }

    void setScanDirections(List values) {
        addSettableValues("ScanDirection", values);
    }

    void setScanSizes(List values) {
        addSettableValues("ScanSize", values);
    }

    /**
     * Accepted output size and direction pairs, added only through addOutputSizeSettable, so every
     * entry has a non-null direction.
     */
    List<CMediumSizeAndDirection> mOutputSizeList;

    /**
     * Accepted scan size and direction pairs; an entry added without a direction holds "".
     */
    List<CMediumSizeAndDirection> mScanSizeList;
}
