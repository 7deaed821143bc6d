/*
 * Holds the settings for one scan job in a key-value container and checks each write against a
 * device capability object and against settings already held. The public setters and the generic
 * setString/Int/Boolean/FloatParameter dispatchers lead to per-key setters. A setter throws when
 * the capability lacks the feature or does not allow the value, returns CONFLICTED_VALUE when a
 * stored setting rules the value out, and otherwise stores the value, or clears the key on null or
 * zero. Many conflicts are checked from both sides, so the order in which settings are made
 * decides which of two clashing values is kept. validate() first fills mandatory keys that have a
 * single possible value, then checks that required and dependent keys are present.
 */
package moral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract: a subclass must supply subMandatoryKeys for validate. Setters are synchronized on the
 * instance and call one another while holding that reentrant lock. The package-private getters are
 * not synchronized and read the container directly. Several setters in this class only throw
 * UnsupportedOperationException.
 */
abstract class CScanParameters implements IScanParameters, Cloneable {
    /**
     * validate requires each of these keys only when mCapability.settableValues returns non-null
     * for it. Keys the device does not support are skipped, not reported as missing.
     */
    private static final String[] COMMON_MANDATORY_KEYS = {
            "ScanSize",
            "InputDevice",
            "ColorMode",
            "Resolution"};
    /**
     * Every accepted setting lives here under its string key, and clearParameter makes
     * hasParameterSet report the key as unset. The field is neither private nor final so that
     * clone can give the copy its own container.
     */
    CParametersContainer mContainer;
    /**
     * The last scan size accepted by setScanSize or setScanSizeAndDirection. It can be kept even
     * when the container was not updated, because the capability rejected the size without a
     * direction. setScanDirection pairs a later direction with this value.
     */
    private String mScanSizeCache;
    /**
     * The last scan direction accepted by setScanDirection or setScanSizeAndDirection. Like the
     * size cache, it may hold a value that the container does not yet hold. setScanSize pairs a
     * later size with it.
     */
    private String mScanDirectionCache;

    /**
     * Every support, range and list check reads from this object. When one of its feature
     * accessors returns null, the matching setter throws UnsupportedOperationException instead of
     * returning a result.
     */
    final IScanCapability mCapability;

    /**
     * Starts with an empty container and no cached scan size or direction. The capability is
     * checked with CAssert only after the container exists.
     */
    CScanParameters(IScanCapability capability) {
        mContainer = new CParametersContainer();
        mScanSizeCache = null;
        mScanDirectionCache = null;
        CAssert.assertNotNull(capability);
        mCapability = capability;
    }

    /**
     * Reached only through setIntParameter("MagnificationFS"). 0 means "unset". Like the
     * two-value setMagnification, it also checks AutoUpright.
     */
    private IParameters.ESettingResult setMagnificationFS(final int magnification){

        // A null capability entry means the feature is absent, so the call throws rather than
        // returning a setting result.
        if (mCapability.magnificationFS() == null){
            throw new UnsupportedOperationException("MagnificationFS is unsupported");
        }
        // Zero is tested before the range check, so clearing works even when zero lies outside the
        // device range.
        if (magnification == 0){
            mContainer.clearParameter("MagnificationFS");
            return IParameters.ESettingResult.OK;
        }
        // The bounds are inclusive. With a range of 25 to 400, both 25 and 400 pass, and 401
        // throws IllegalArgumentException.
        if (magnification < mCapability.magnificationFS().minimumIntValue()
                || mCapability.magnificationFS().maximumIntValue() < magnification) {
            throw new IllegalArgumentException("illegal parameter for setMagnification() (fs) : " + magnification);
        }
        // Any stored output size blocks the value, 1000 included. The OCR and AutoUpright checks
        // below let 1000 through.
        if (outputSize() != null) {
            CLog.e("conflicted value : OutputSize = " + outputSize() + " , MagnificationFS = " + magnification);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (magnification != 1000 && ocrLanguage() != null) {
            CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , MagnificationFS = " + magnification);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (magnification != 1000 && autoUpright()) {
            CLog.e("conflicted value : AutoUpright = true , MagnificationFS = " + magnification);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }

        // Only the fast-scan key is written, and MagnificationSS keeps whatever it held. The
        // two-value setMagnification writes both keys together.
        mContainer.setIntParameter("MagnificationFS", magnification);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Sub-scan twin of setMagnificationFS, reached only through
     * setIntParameter("MagnificationSS"). It runs the same checks in the same order: support, zero
     * means clear, inclusive range, then output size, OCR language and AutoUpright, where only
     * 1000 may coexist with the last two.
     */
    private IParameters.ESettingResult setMagnificationSS(final int magnification) {
        if (mCapability.magnificationSS() == null){
            throw new UnsupportedOperationException("MagnificationSS is unsupported");
        }
        if (magnification == 0){
            mContainer.clearParameter("MagnificationSS");
            return IParameters.ESettingResult.OK;
        }
        if (magnification < mCapability.magnificationSS().minimumIntValue()
                || mCapability.magnificationSS().maximumIntValue() < magnification) {
            throw new IllegalArgumentException("illegal parameter for setMagnification() (ss) : " + magnification);
        }
        if (outputSize() != null) {
            CLog.e("conflicted value : OutputSize = " + outputSize() + " , MagnificationSS = " + magnification);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (magnification != 1000 && ocrLanguage() != null) {
            CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , MagnificationSS = " + magnification);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (magnification != 1000 && autoUpright()) {
            CLog.e("conflicted value : AutoUpright = true , MagnificationSS = " + magnification);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }

        mContainer.setIntParameter("MagnificationSS", magnification);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Reached only through setStringParameter. It rejects any magnification, even 1000, because
     * hasParameterSet is tested rather than the value; AutoUpright is checked as well.
     */
    private IParameters.ESettingResult setOutputDirection(String direction) {
        // A null direction clears only OutputDirection and leaves any OutputSize in place.
        if (mCapability.outputDirections() == null) {
            throw new UnsupportedOperationException("OutputDirection is unsupported");
        }
        if (direction == null) {
            mContainer.clearParameter("OutputDirection");
            return IParameters.ESettingResult.OK;
        }
        // Membership in the capability's direction list is checked before any conflict, so an
        // unknown direction throws even when another setting would also conflict.
        if (!mCapability.outputDirections().contains(direction)) {
            throw new IllegalArgumentException("illegal parameter for setOutputDirection() : " + direction);
        }
        // The size and direction pair is checked only when a size is already stored. This conflict
        // returns without writing a log line, unlike the checks below.
        if (outputSize() != null && !mCapability.isOutputSizeSettable(outputSize(), direction)) {

            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (mContainer.hasParameterSet("MagnificationFS") || mContainer.hasParameterSet("MagnificationSS")) {
            CLog.e("conflicted value : Magnification = " + magnificationFS() + ":" + magnificationSS() + " , OutputDirection = " + direction);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (ocrLanguage() != null) {
            CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , OutputDirection = " + direction);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (autoUpright()) {
            CLog.e("conflicted value : AutoUpright = true , OutputDirection = " + direction);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        // Stored on its own. A size set later through setOutputSize is checked against this
        // direction with isOutputSizeSettable.
        mContainer.setStringParameter("OutputDirection", direction);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Single-value counterpart of setOutputSizeAndDirection. It checks the pair only when a
     * direction is already set; AutoUpright is checked as well.
     */
    private IParameters.ESettingResult setOutputSize(String size) {
        // Reached only through setStringParameter("OutputSize"). Null clears OutputSize but leaves
        // OutputDirection.
        if (mCapability.outputSizes() == null) {
            throw new UnsupportedOperationException("OutputSize is unsupported");
        }
        if (size == null) {
            mContainer.clearParameter("OutputSize");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.outputSizes().contains(size)) {
            throw new IllegalArgumentException("illegal parameter for setOutputSize() : " + size);
        }
        // With no stored direction the pair check is skipped, so a size can be stored here without
        // a direction. setOutputSizeAndDirection does not allow that.
        if (outputDirection() != null && !mCapability.isOutputSizeSettable(size, outputDirection())) {
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (mContainer.hasParameterSet("MagnificationFS") || mContainer.hasParameterSet("MagnificationSS")) {
            CLog.e("conflicted value : Magnification = " + magnificationFS() + ":" + magnificationSS() + " , OutputSize = " + size);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (ocrLanguage() != null) {
            CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , OutputSize = " + size);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (autoUpright()) {
            CLog.e("conflicted value : AutoUpright = true , OutputSize = " + size);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        // OutputDirection is left untouched. Any magnification key, an OCR language or AutoUpright
        // already set keeps this size from being stored.
        mContainer.setStringParameter("OutputSize", size);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Shared core of the three scan-size setters. It validates each non-null value against the
     * capability lists and throws on an unknown one. It stores the pair only when a size is given
     * and isScanSizeSettable accepts the combination. A null size therefore always yields
     * CONFLICTED_VALUE without touching the container, and so does a pair the capability rejects.
     * The callers use that result to decide what to cache.
     */
    private IParameters.ESettingResult setScanSizeAndDirectionInternal(String size, String direction) {
        if (size != null && !mCapability.scanSizes().contains(size)) {
            throw new IllegalArgumentException("illegal parameter for setScanSize() : " + size);
        }
        if (direction != null && !mCapability.scanDirections().contains(direction)) {
            throw new IllegalArgumentException("illegal parameter for setScanDirection() : " + direction);
        }
        // A direction of null is passed to isScanSizeSettable as is, so the capability decides
        // whether the size may stand alone.
        if (size != null && mCapability.isScanSizeSettable(size, direction)) {
            mContainer.setStringParameter("ScanSize", size);
            // A null direction clears the stored ScanDirection, so no direction from an earlier
            // pair stays next to the new size.
            if (direction == null) {
                mContainer.clearParameter("ScanDirection");
            } else {
                mContainer.setStringParameter("ScanDirection", direction);
            }
            return IParameters.ESettingResult.OK;
        }
        return IParameters.ESettingResult.CONFLICTED_VALUE;
    }

    /**
     * E-mail address handling throws in this class for every call.
     */
    @Override
    public IParameters.ESettingResult addEMailAddress(String kind, String emailAddress) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    /**
     * Typed reads of single keys. Setters treat a null string as unset. The value returned for an
     * unset boolean or int key is decided by CParametersContainer, so conflict checks call
     * hasParameterSet first wherever an unset int must be told apart from a stored one.
     */
    final boolean autoUpright() {
        return mContainer.booleanParameter("AutoUpright");
    }

    final String backgroundElimination() {
        return mContainer.stringParameter("BackgroundElimination");
    }

    final boolean blankImageElimination() {
        return mContainer.booleanParameter("BlankImageElimination");
    }

    final boolean centerErase() {
        return mContainer.booleanParameter("CenterErase");
    }

    /**
     * super.clone copies the fields shallowly, so the capability reference and the two immutable
     * cache strings are shared. The container is then replaced by one built from this instance's
     * container, so that setters on the copy and on the original write to different containers.
     * Being synchronized, the copy is not taken while a synchronized setter is running on this
     * instance.
     */
    @Override
    synchronized public CScanParameters clone() {
        try {
            CScanParameters copy = (CScanParameters) super.clone();
            copy.mContainer = new CParametersContainer(this.mContainer);
            return copy;
        } catch (CloneNotSupportedException e) {
            CAssert.fail();
            return null;
        }
    }

    final String colorMode() {
        return mContainer.stringParameter("ColorMode");
    }

    final String compressionLevel() {
        return mContainer.stringParameter("CompressionLevel");
    }

    final int darkness() {
        return mContainer.intParameter("Darkness");
    }

    final String documentName() {
        return mContainer.stringParameter("DocumentName");
    }

    /**
     * Addresses are held as one string separated by single spaces and split on each space. "a@x
     * b@y" gives [a@x, b@y], while "a@x  b@y" with two spaces gives [a@x, "", b@y]. The result is
     * a new mutable list, and null means the key is unset.
     */
    final List<String> eMailAddressBCC() {
        String buf = mContainer.stringParameter("EmailAddressBCC");
        if (buf == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(buf.split(" ")));
    }

    /**
     * Same splitting as eMailAddressBCC, applied to the CC key.
     */
    final List<String> eMailAddressCC() {
        String buf = mContainer.stringParameter("EmailAddressCC");
        if (buf == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(buf.split(" ")));
    }

    /**
     * Same splitting as eMailAddressBCC, applied to the To key.
     */
    final List<String> eMailAddressTo() {
        String buf = mContainer.stringParameter("EmailAddressTo");
        if (buf == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(buf.split(" ")));
    }

    final String eMailComment() {
        return mContainer.stringParameter("EmailComment");
    }

    final String eMailSubject() {
        return mContainer.stringParameter("EmailSubject");
    }

    final String eMailTransmissionMethod() {
        return mContainer.stringParameter("EMailTransmissionMethod");
    }

    final String fileFormat() {
        return mContainer.stringParameter("FileFormat");
    }

    final String fileServerAddress() {
        return mContainer.stringParameter("FileServerAddress");
    }

    final String fileServerDomainName() {
        return mContainer.stringParameter("FileServerDomainName");
    }

    final String fileServerPassword() {
        return mContainer.stringParameter("FileServerPassword");
    }

    final int fileServerPortNumber() {
        return mContainer.intParameter("FileServerPortNumber");
    }

    final String fileServerUserID() {
        return mContainer.stringParameter("FileServerUserID");
    }

    final String fileStoragePath() {
        return mContainer.stringParameter("FileStoragePath");
    }

    final String fileTransferProtocol() {
        return mContainer.stringParameter("FileTransferProtocol");
    }

    /**
     * For six keys in a fixed order, a key that is unset and has exactly one discrete value in the
     * capability is set through its public setter, so that setter's conflict rules still apply.
     * The first non-OK result is logged and stops the fill with false. Because ColorMode and
     * Resolution are filled before FileFormat, the FileFormat checks see the values just chosen.
     * ScanSize, InputDevice and Resolution are read from the capability without a null test, so
     * the capability is expected to supply them.
     */
    boolean fillMandatoryParametersOfOneOption() {
        if(scanSize() == null && mCapability.scanSizes().numberOfDiscontinuousValues() == 1) {
            // When no direction is cached, setScanSize turns a CONFLICTED_VALUE from a size that
            // cannot stand alone into OK. The fill therefore does not fail just because
            // ScanDirection is still missing.
            if(setScanSize(mCapability.scanSizes().discontinuousValue(0)) != IParameters.ESettingResult.OK) {
                CLog.e("CScanParameters.validate() failed. Failed to set unique value of ScanSize");
                return false;
            }
        }
        if(inputDevice() == null && mCapability.inputDevices().numberOfDiscontinuousValues() == 1) {
            if(setInputDevice(mCapability.inputDevices().discontinuousValue(0)) != IParameters.ESettingResult.OK) {
                CLog.e("CScanParameters.validate() failed. Failed to set unique value of InputDevice");
                return false;
            }
        }
        // ColorMode, FileFormat and FileTransferProtocol may be absent from the capability, so a
        // null entry skips that key.
        if(colorMode() == null && mCapability.colorModes() != null && mCapability.colorModes().numberOfDiscontinuousValues() == 1) {
            if(setColorMode(mCapability.colorModes().discontinuousValue(0)) != IParameters.ESettingResult.OK) {
                CLog.e("CScanParameters.validate() failed. Failed to set unique value of ColorMode");
                return false;
            }
        }
        if(resolution() == null && mCapability.resolutions().numberOfDiscontinuousValues() == 1) {
            if(setResolution(mCapability.resolutions().discontinuousValue(0)) != IParameters.ESettingResult.OK) {
                CLog.e("CScanParameters.validate() failed. Failed to set unique value of Resolution");
                return false;
            }
        }
        if(fileFormat() == null && mCapability.fileFormats() != null && mCapability.fileFormats().numberOfDiscontinuousValues() == 1) {
            if(setFileFormat(mCapability.fileFormats().discontinuousValue(0)) != IParameters.ESettingResult.OK) {
                CLog.e("CScanParameters.validate() failed. Failed to set unique value of FileFormat");
                return false;
            }
        }
        // setFileTransferProtocol as defined in this class throws UnsupportedOperationException,
        // so this step completes only when that method is overridden.
        if(fileTransferProtocol() == null && mCapability.fileTransferProtocols() != null && mCapability.fileTransferProtocols().numberOfDiscontinuousValues() == 1) {
            if(setFileTransferProtocol(mCapability.fileTransferProtocols().discontinuousValue(0)) != IParameters.ESettingResult.OK) {
                CLog.e("CScanParameters.validate() failed. Failed to set unique value of FileTransferProtocol");
                return false;
            }
        }
        return true;
    }

    final String headPosition() {
        return mContainer.stringParameter("HeadPosition");
    }

    final String imageMode() {
        return mContainer.stringParameter("ImageMode");
    }

    final String inputDevice() {
        return mContainer.stringParameter("InputDevice");
    }

    /**
     * Reads the single Magnification key, which is separate from the FS and SS keys that the
     * conflict checks use.
     */
    final int magnification() {
        return mContainer.intParameter("Magnification");
    }

    final int magnificationFS() {
        return mContainer.intParameter("MagnificationFS");
    }

    final int magnificationSS() {
        return mContainer.intParameter("MagnificationSS");
    }

    final int mailboxNumber() {
        return mContainer.intParameter("MailboxNumber");
    }

    final String mailboxPassword() {
        return mContainer.stringParameter("MailboxPassword");
    }

    final String ocrLanguage() {
        return mContainer.stringParameter("OCRLanguage");
    }

    final String outputDirection() {
        return mContainer.stringParameter("OutputDirection");
    }

    final String outputSize() {
        return mContainer.stringParameter("OutputSize");
    }

    final String plex() {
        return mContainer.stringParameter("Plex");
    }

    /**
     * Throws in this class, like the other e-mail address operations.
     */
    @Override
    public void removeAllEMailAddresses() {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    /**
     * Throws in this class, like the other e-mail address operations.
     */
    @Override
    public void removeEMailAddress(String kind, String emailAddress) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    final String resolution() {
        return mContainer.stringParameter("Resolution");
    }

    final String scanDirection() {
        return mContainer.stringParameter("ScanDirection");
    }

    final String scanSize() {
        return mContainer.stringParameter("ScanSize");
    }

    /**
     * Only enabling is checked against other settings. Passing false skips every conflict test
     * once the capability allows false, and false is then stored rather than cleared.
     */
    @Override
    synchronized public IParameters.ESettingResult setAutoUpright(boolean autoUpright) {
        if (mCapability.autoUprights() == null) {
            throw new UnsupportedOperationException("AutoUpright is unsupported");
        }
        // The capability lists which boolean values are allowed. If it allows only false, passing
        // true throws IllegalArgumentException.
        if (!mCapability.autoUprights().contains(autoUpright)) {
            throw new IllegalArgumentException("illegal parameter for setAutoUpright() : " + autoUpright);
        }
        if (autoUpright) {
            if (imageMode() != null) {
                // Text and Mixed may be combined with AutoUpright, and the six named modes
                // conflict. Any other mode string triggers CAssert.fail and INVALID_VALUE.
                switch (imageMode()) {
                case "Text":
                case "Mixed":
                    break;
                case "Auto":
                case "Photo":
                case "Halftone":
                case "Magazine":
                case "Map":
                case "DeviceDefault":
                    CLog.e("conflicted value : ImageMode = " + imageMode() + " , AutoUpright = true");
                    return IParameters.ESettingResult.CONFLICTED_VALUE;
                default:
                    CAssert.fail();
                    return IParameters.ESettingResult.INVALID_VALUE;
                }
            }
            if (fileFormat() != null) {
                // PDF, PDF/A and XPS are allowed, and the seven named formats conflict. Unlike the
                // image-mode switch, a format not named here reaches default and is allowed.
                switch (fileFormat()) {
                case "PDF":
                case "PDF/A":
                case "XPS":
                    break;
                case "TIFF/Single":
                case "TIFF/Multi":
                case "JFIF":
                case "PNG":
                case "EXIF":
                case "DOC":
                case "XLS":
                    CLog.e("conflicted value : FileFormat = " + fileFormat() + " , AutoUpright = true");
                    return IParameters.ESettingResult.CONFLICTED_VALUE;
                default:
                    break;
                }
            }
            // An unset magnification passes, and so does a stored value of exactly 1000. The
            // single Magnification key is not consulted.
            if (mContainer.hasParameterSet("MagnificationFS") && magnificationFS() != 1000) {
                CLog.e("conflicted value : MagnificationFS = " + magnificationFS() + " , AutoUpright = true");
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            if (mContainer.hasParameterSet("MagnificationSS") && magnificationSS() != 1000) {
                CLog.e("conflicted value : MagnificationSS = " + magnificationSS() + " , AutoUpright = true");
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            // Any output size or direction blocks AutoUpright, mirroring the AutoUpright checks in
            // the output setters.
            if (outputSize() != null) {
                CLog.e("conflicted value : OutputSize = " + outputSize() + " , AutoUpright = true");
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            if (outputDirection() != null) {
                CLog.e("conflicted value : OutputDirection = " + outputDirection() + " , AutoUpright = true");
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
        }
        mContainer.setBooleanParameter("AutoUpright", autoUpright);
        return IParameters.ESettingResult.OK;
    }

    /**
     * No other settings are consulted. Null clears the key, and an unlisted level throws.
     */
    @Override
    synchronized public IParameters.ESettingResult setBackgroundElimination(String level) {
        if (mCapability.backgroundEliminations() == null) {
            throw new UnsupportedOperationException("BackgroundElimination is unsupported");
        }
        if (level == null) {
            mContainer.clearParameter("BackgroundElimination");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.backgroundEliminations().contains(level)) {
            throw new IllegalArgumentException("illegal parameter for setBackgroundEliminations() : " + level);
        }
        mContainer.setStringParameter("BackgroundElimination", level);
        return IParameters.ESettingResult.OK;
    }

    @Override
    synchronized public IParameters.ESettingResult setBlankImageElimination(boolean enabled) {
        if (mCapability.blankImageElimination() == null) {
            throw new UnsupportedOperationException("BlankImageElimination is unsupported");
        }
        if (!mCapability.blankImageElimination().contains(enabled)) {
            throw new IllegalArgumentException("illegal parameter for setBlankImageElimination() : " + enabled);
        }
        mContainer.setBooleanParameter("BlankImageElimination", enabled);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Routes three keys to their typed setters. Any other key throws IllegalArgumentException, and
     * a null key is logged before NullPointerException is thrown. The method is final, so
     * subclasses cannot change this routing, and the nested synchronized calls reenter the lock
     * already held.
     */
    @Override
    final public synchronized IParameters.ESettingResult setBooleanParameter(String key, boolean value) {
        if(key == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }
        switch (key) {
            case "AutoUpright":
                return setAutoUpright(value);
            case "BlankImageElimination":
                return setBlankImageElimination(value);
            case "CenterErase":
                return setCenterErase(value);
            default:
                throw new IllegalArgumentException("unsupported key : " + key);
        }
    }

    /**
     * No other settings are consulted. Only the capability's allowed booleans are accepted.
     */
    @Override
    synchronized public IParameters.ESettingResult setCenterErase(boolean enabled) {
        if (mCapability.centerErase() == null) {
            throw new UnsupportedOperationException("CenterErase is unsupported");
        }
        if (!mCapability.centerErase().contains(enabled)) {
            throw new IllegalArgumentException("illegal parameter for setCenterErase() : " + enabled);
        }
        mContainer.setBooleanParameter("CenterErase", enabled);
        return IParameters.ESettingResult.OK;
    }

    /**
     * BlackAndWhite conflicts with any compression level and with JFIF or EXIF. BlackAndWhite and
     * Grayscale both conflict with DOC and XLS. setCompressionLevel and setFileFormat apply the
     * same rules from their side. For example, with FileFormat "DOC" stored,
     * setColorMode("Grayscale") returns CONFLICTED_VALUE and ColorMode keeps its old value.
     */
    @Override
    synchronized public IParameters.ESettingResult setColorMode(String colorMode) {
        if (mCapability.colorModes() == null) {
            throw new UnsupportedOperationException("ColorMode is unsupported");
        }
        if (colorMode == null) {
            mContainer.clearParameter("ColorMode");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.colorModes().contains(colorMode)) {
            throw new IllegalArgumentException("illegal parameter for setColorMode() : " + colorMode);
        }
        // colorMode is known to be non-null here, so equals is called on it directly.
        if (colorMode.equals("BlackAndWhite")) {
            if (compressionLevel() !=  null) {
                CLog.e("conflicted value : CompressionLevel = " + compressionLevel() + " , ColorMode = " + colorMode);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            if (fileFormat() != null
                    && (fileFormat().equals("JFIF") || fileFormat().equals("EXIF"))) {
                CLog.e("conflicted value : FileFormat = " + fileFormat() + " , ColorMode = " + colorMode);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
        }
        if (colorMode.equals("BlackAndWhite") || colorMode.equals("Grayscale")) {
            if (fileFormat() != null
                    && (fileFormat().equals("DOC") || fileFormat().equals("XLS"))) {
                CLog.e("conflicted value : FileFormat = " + fileFormat() + " , ColorMode = " + colorMode);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
        }
        mContainer.setStringParameter("ColorMode", colorMode);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Mirrors the BlackAndWhite rule in setColorMode: a compression level is refused while the
     * stored color mode is BlackAndWhite, and allowed with any other mode or none.
     */
    @Override
    synchronized public IParameters.ESettingResult setCompressionLevel(String level) {
        if (mCapability.compressionLevels() == null) {
            throw new UnsupportedOperationException("CompressionLevel is unsupported");
        }
        if (level == null) {
            mContainer.clearParameter("CompressionLevel");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.compressionLevels().contains(level)) {
            throw new IllegalArgumentException("illegal parameter for setCompressionLevel() : " + level);
        }
        if (colorMode() != null && colorMode().equals("BlackAndWhite")) {
            CLog.e("conflicted value : ColorMode = " + colorMode() + " , CompressionLevel = " + level);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        mContainer.setStringParameter("CompressionLevel", level);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Unlike the magnification setters there is no clearing value. Zero is stored like any other
     * number when it lies within the inclusive range, and outside the range it throws.
     */
    @Override
    synchronized public IParameters.ESettingResult setDarkness(int darkness) {
        if (mCapability.darkness() == null) {
            throw new UnsupportedOperationException("Darkness is unsupported");
        }
        if (darkness < mCapability.darkness().minimumIntValue()
                || mCapability.darkness().maximumIntValue() < darkness) {
            throw new IllegalArgumentException("illegal parameter for setDarkness() : " + darkness);
        }
        mContainer.setIntParameter("Darkness", darkness);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Whether a name is allowed is decided by the capability's isSettable. A refused name returns
     * INVALID_VALUE instead of throwing, unlike the list-based setters.
     */
    @Override
    synchronized public IParameters.ESettingResult setDocumentName(String documentName) {
        if (mCapability.documentName() == null) {
            throw new UnsupportedOperationException("DocumentName is unsupported");
        }
        if (documentName == null) {
            mContainer.clearParameter("DocumentName");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.documentName().isSettable(documentName)) {
            return IParameters.ESettingResult.INVALID_VALUE;
        }
        mContainer.setStringParameter("DocumentName", documentName);
        return IParameters.ESettingResult.OK;
    }

    /**
     * The e-mail text and transmission setters throw in this class, and setStringParameter routes
     * their keys here.
     */
    @Override
    public IParameters.ESettingResult setEMailComment(String emailComment) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    @Override
    public IParameters.ESettingResult setEMailSubject(String emailSubject) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    @Override
    public IParameters.ESettingResult setEMailTransmissionMethod(String method) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    /**
     * Checks the new format against the stored color mode, resolution, OCR language and
     * AutoUpright, in that order, and returns at the first conflict. Formats not named in the
     * switches below pass those two checks.
     */
    @Override
    synchronized public IParameters.ESettingResult setFileFormat(String format) {
        if (mCapability.fileFormats() == null) {
            throw new UnsupportedOperationException("FileFormat is unsupported");
        }
        if (format == null) {
            mContainer.clearParameter("FileFormat");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.fileFormats().contains(format)) {
            throw new IllegalArgumentException("illegal parameter for setFileFormat() : " + format);
        }
        // The color-mode rules are the mirror of setColorMode. JFIF and EXIF clash with
        // BlackAndWhite, and DOC and XLS clash with BlackAndWhite or Grayscale.
        if (colorMode() != null) {
            if ((format.equals("JFIF") || format.equals("EXIF"))
                    && colorMode().equals("BlackAndWhite")) {
                CLog.e("conflicted value : ColorMode = " + colorMode() + " , FileFormat = " + format);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            if ((format.equals("DOC") || format.equals("XLS"))
                    && (colorMode().equals("BlackAndWhite") || colorMode().equals("Grayscale"))) {
                CLog.e("conflicted value : ColorMode = " + colorMode() + " , FileFormat = " + format);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
        }
        // DOC and XLS need exactly "300x300/dpi" when a resolution is stored. If no resolution is
        // stored yet, the format passes, and setResolution enforces the same rule later.
        if (resolution() != null && (format.equals("DOC") || format.equals("XLS"))
                && !resolution().equals("300x300/dpi")) {
            CLog.e("conflicted value : Resolution = " + resolution() + " , FileFormat = " + format);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }

        // With an OCR language set, DOC and XLS are allowed alongside the PDF and XPS formats.
        // validate goes further and requires an OCR language whenever DOC or XLS is chosen.
        if (ocrLanguage() != null) {
            switch (format) {
            case "PDF":
            case "PDF/A":
            case "XPS":
            case "DOC":
            case "XLS":
                break;
            case "TIFF/Single":
            case "TIFF/Multi":
            case "JFIF":
            case "PNG":
            case "EXIF":
                CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , FileFormat = " + format);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            default:
                break;
            }
        }
        // AutoUpright is stricter than OCR: DOC and XLS conflict here too. DOC or XLS and
        // AutoUpright can therefore never be stored together, in either order.
        if (autoUpright()) {
            switch (format) {
            case "PDF":
            case "PDF/A":
            case "XPS":
                break;
            case "TIFF/Single":
            case "TIFF/Multi":
            case "JFIF":
            case "PNG":
            case "EXIF":
            case "DOC":
            case "XLS":
                CLog.e("conflicted value : AutoUpright = true , FileFormat = " + format);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            default:
                break;
            }
        }
        mContainer.setStringParameter("FileFormat", format);
        return IParameters.ESettingResult.OK;
    }

    /**
     * The file-server setters throw in this class. setStringParameter and setIntParameter route
     * the matching keys to them.
     */
    @Override
    public IParameters.ESettingResult setFileServerAddress(String fileServerAddress) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    @Override
    public IParameters.ESettingResult setFileServerDomainName(String fileServerDomainName) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    @Override
    public IParameters.ESettingResult setFileServerPassword(String fileServerPassword) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    @Override
    public IParameters.ESettingResult setFileServerPortNumber(int fileServerPortNumber) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    @Override
    public IParameters.ESettingResult setFileServerUserID(String fileServerUserID) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    /**
     * Acceptance is decided by the capability's isSettable, and a refused path returns
     * INVALID_VALUE rather than throwing. validate requires this path when the transfer protocol
     * is SMB.
     */
    @Override
    synchronized public IParameters.ESettingResult setFileStoragePath(String fileStoragePath) {
        if (mCapability.fileStoragePath() == null) {
            throw new UnsupportedOperationException("FileStoragePath is unsupported");
        }
        if (fileStoragePath == null) {
            mContainer.clearParameter("FileStoragePath");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.fileStoragePath().isSettable(fileStoragePath)) {
            return IParameters.ESettingResult.INVALID_VALUE;
        }
        mContainer.setStringParameter("FileStoragePath", fileStoragePath);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Throws in this class. fillMandatoryParametersOfOneOption and setStringParameter both call
     * it.
     */
    @Override
    public IParameters.ESettingResult setFileTransferProtocol(String protocol) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    /**
     * No float keys exist in this class. Every non-null key throws IllegalArgumentException, and a
     * null key throws NullPointerException after logging.
     */
    @Override
    final public synchronized IParameters.ESettingResult setFloatParameter(String key, float value) {
        if(key == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }
        throw new IllegalArgumentException("unsupported key : " + key);
    }

    /**
     * No other settings are consulted. Null clears the key, and an unlisted position throws.
     */
    @Override
    synchronized public IParameters.ESettingResult setHeadPosition(String headPosition) {
        if (mCapability.headPositions() == null) {
            throw new UnsupportedOperationException("HeadPosition is unsupported");
        }
        if (headPosition == null) {
            mContainer.clearParameter("HeadPosition");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.headPositions().contains(headPosition)) {
            throw new IllegalArgumentException("illegal parameter for setHeadPosition() : " + headPosition);
        }
        mContainer.setStringParameter("HeadPosition", headPosition);
        return IParameters.ESettingResult.OK;
    }

    /**
     * The capability list check runs first, so an unlisted mode throws. A listed mode missing from
     * the switch below reaches CAssert.fail and returns INVALID_VALUE.
     */
    @Override
    synchronized public IParameters.ESettingResult setImageMode(String imageMode) {
        if (mCapability.imageModes() == null) {
            throw new UnsupportedOperationException("ImageMode is unsupported");
        }
        if (imageMode == null) {
            mContainer.clearParameter("ImageMode");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.imageModes().contains(imageMode)) {
            throw new IllegalArgumentException("illegal parameter for setImageMode() : " + imageMode);
        }
        // Text and Mixed are always accepted. The other named modes are refused while an OCR
        // language or AutoUpright is set, matching the ImageMode checks in setOCRLanguage and
        // setAutoUpright.
        switch (imageMode) {
        case "Text":
        case "Mixed":
            break;
        case "Auto":
        case "Photo":
        case "Halftone":
        case "Magazine":
        case "Map":
        case "DeviceDefault":
            if (ocrLanguage() != null) {
                CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , ImageMode = " + imageMode);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            if (autoUpright()) {
                CLog.e("conflicted value : AutoUpright = true , ImageMode = " + imageMode);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            break;
        default:
            CAssert.fail();
            return IParameters.ESettingResult.INVALID_VALUE;
        }

        mContainer.setStringParameter("ImageMode", imageMode);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Platen conflicts with a stored Duplex or Tumble plex. setPlex applies the same rule from the
     * other side, so whichever of the two is set first is kept.
     */
    @Override
    synchronized public IParameters.ESettingResult setInputDevice(String inputDevice) {
        if (mCapability.inputDevices() == null) {
            throw new UnsupportedOperationException("InputDevice is unsupported");
        }
        if (inputDevice == null) {
            mContainer.clearParameter("InputDevice");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.inputDevices().contains(inputDevice)) {
            throw new IllegalArgumentException("illegal parameter for setInputDevice() : " + inputDevice);
        }
        if (inputDevice.equals("Platen") && plex() != null
                && (plex().equals("Duplex") || plex().equals("Tumble"))) {
            CLog.e("conflicted value : Plex = " + plex() + " , InputDevice = " + inputDevice);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        mContainer.setStringParameter("InputDevice", inputDevice);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Routes int keys. MagnificationFS and MagnificationSS go to the private single-axis setters,
     * while MailboxNumber and FileServerPortNumber go to methods that throw in this class. An
     * unknown key throws IllegalArgumentException, and a null key throws NullPointerException
     * after logging.
     */
    @Override
    final public synchronized IParameters.ESettingResult setIntParameter(String key, int value) {
        if(key == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }
        switch (key) {
            case "Darkness":
                return setDarkness(value);

            case "MailboxNumber":
                return setMailboxNumber(value);

            case "Magnification":
                return setMagnification(value);

            case "MagnificationFS":
                return setMagnificationFS(value);

            case "MagnificationSS":
                return setMagnificationSS(value);

            case "FileServerPortNumber":
                return setFileServerPortNumber(value);

            default:
                throw new IllegalArgumentException("unsupported key : " + key);
        }
    }

    /**
     * Writes the separate Magnification key with only a support and inclusive-range check. No
     * other setting is consulted, and zero clears the key before the range test.
     */
    @Override
    synchronized public IParameters.ESettingResult setMagnification(int magnification) {
        if (mCapability.magnification() == null){
            throw new UnsupportedOperationException("Magnification is unsupported");
        }
        if (magnification == 0){
            mContainer.clearParameter("Magnification");
            return IParameters.ESettingResult.OK;
        }
        if (magnification < mCapability.magnification().minimumIntValue()
                || mCapability.magnification().maximumIntValue() < magnification) {
            throw new IllegalArgumentException("illegal parameter for setMagnification() (magnification) : " + magnification);
        }
        mContainer.setIntParameter("Magnification", magnification);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Sets both axes as one pair. A zero in either argument clears both keys, so (1000, 0) removes
     * both values rather than storing 1000 for FS.
     */
    @Override
    synchronized public IParameters.ESettingResult setMagnification(int magnificationFS, int magnificationSS) {
        if (mCapability.magnificationFS() == null) {
            throw new UnsupportedOperationException("MagnificationFS is unsupported");
        }
        if (mCapability.magnificationSS() == null) {
            throw new UnsupportedOperationException("MagnificationSS is unsupported");
        }
        if (magnificationFS == 0 || magnificationSS == 0) {
            mContainer.clearParameter("MagnificationFS");
            mContainer.clearParameter("MagnificationSS");
            return IParameters.ESettingResult.OK;
        }
        // Both ranges are checked before any conflict test, so an out-of-range axis throws even
        // when a conflict would also apply.
        if (magnificationFS < mCapability.magnificationFS().minimumIntValue()
                || mCapability.magnificationFS().maximumIntValue() < magnificationFS) {
            throw new IllegalArgumentException("illegal parameter for setMagnification() (fs) : " + magnificationFS);
        }
        if (magnificationSS < mCapability.magnificationSS().minimumIntValue()
                || mCapability.magnificationSS().maximumIntValue() < magnificationSS) {
            throw new IllegalArgumentException("illegal parameter for setMagnification() (ss) : " + magnificationSS);
        }
        // Any stored output size conflicts, whatever the values, while OCR and AutoUpright
        // conflict only when an axis differs from 1000. With an OCR language set, (1000, 1000) is
        // stored and (1000, 500) returns CONFLICTED_VALUE.
        if (outputSize() != null) {
            CLog.e("conflicted value : OutputSize = " + outputSize() + " , Magnification = " + magnificationFS + ":" + magnificationSS);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (magnificationFS != 1000 || magnificationSS != 1000) {
            if (ocrLanguage() != null) {
                CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , Magnification = " + magnificationFS + ":" + magnificationSS);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
            if (autoUpright()) {
                CLog.e("conflicted value : AutoUpright = true , Magnification = " + magnificationFS + ":" + magnificationSS);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            }
        }
        // Both keys are written together, so after a successful call they always form a pair.
        mContainer.setIntParameter("MagnificationFS", magnificationFS);
        mContainer.setIntParameter("MagnificationSS", magnificationSS);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Throws in this class. The single-key mailbox setters below throw as well and are reached
     * through setIntParameter and setStringParameter.
     */
    @Override
    public IParameters.ESettingResult setMailbox(int mailboxNumber, String mailboxPassword) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    IParameters.ESettingResult setMailboxNumber(int mailboxNumber) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    IParameters.ESettingResult setMailboxPassword(String mailboxPassword) {
        throw new UnsupportedOperationException("illegal method call for the functionID");
    }

    /**
     * Refuses the language while a photo-like image mode, an image-only file format, a resolution
     * other than 200x200 or 300x300, a magnification axis other than 1000, or any output size or
     * direction is stored. Each rule is mirrored in the setter of the other key.
     */
    @Override
    synchronized public IParameters.ESettingResult setOCRLanguage(String ocrLanguage) {
        if (mCapability.ocrLanguages() == null) {
            throw new UnsupportedOperationException("OCRLanguage is unsupported");
        }
        if (ocrLanguage == null) {
            mContainer.clearParameter("OCRLanguage");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.ocrLanguages().contains(ocrLanguage)) {
            throw new IllegalArgumentException("illegal parameter for setOCRLanguage() : " + ocrLanguage);
        }
        // Text and Mixed pass, and the named photo-like modes conflict. Any other stored mode
        // triggers CAssert.fail and returns INVALID_VALUE.
        if (imageMode() != null) {
            switch (imageMode()) {
            case "Text":
            case "Mixed":
                break;
            case "Auto":
            case "Photo":
            case "Halftone":
            case "Magazine":
            case "Map":
            case "DeviceDefault":
                CLog.e("conflicted value : ImageMode = " + imageMode() + " , OCRLanguage = " + ocrLanguage);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            default:
                CAssert.fail();
                return IParameters.ESettingResult.INVALID_VALUE;
            }
        }
        // A format not named here falls to default and passes, unlike the image-mode and
        // resolution switches around it.
        if (fileFormat() != null) {
            switch (fileFormat()) {
            case "PDF":
            case "PDF/A":
            case "XPS":
            case "DOC":
            case "XLS":
                break;
            case "TIFF/Single":
            case "TIFF/Multi":
            case "JFIF":
            case "PNG":
            case "EXIF":
                CLog.e("conflicted value : FileFormat = " + fileFormat() + " , OCRLanguage = " + ocrLanguage);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            default:
                break;
            }
        }
        // Only 200x200 and 300x300 dpi suit OCR, and the other three named resolutions conflict. A
        // stored resolution not named here triggers CAssert.fail and returns INVALID_VALUE.
        if (resolution() != null) {
            switch (resolution()) {
            case "200x200/dpi":
            case "300x300/dpi":
                break;
            case "200x100/dpi":
            case "400x400/dpi":
            case "600x600/dpi":
                CLog.e("conflicted value : Resolution = " + resolution() + " , OCRLanguage = " + ocrLanguage);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            default:
                CAssert.fail();
                return IParameters.ESettingResult.INVALID_VALUE;
            }
        }
        // An unset axis passes, and so does a stored value of exactly 1000. For example, FS of
        // 1000 with SS unset is accepted.
        if (mContainer.hasParameterSet("MagnificationFS") && magnificationFS() != 1000) {
            CLog.e("conflicted value : MagnificationFS = " + magnificationFS() + " , OCRLanguage = " + ocrLanguage);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (mContainer.hasParameterSet("MagnificationSS") && magnificationSS() != 1000) {
            CLog.e("conflicted value : MagnificationSS = " + magnificationSS() + " , OCRLanguage = " + ocrLanguage);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (outputSize() != null) {
            CLog.e("conflicted value : OutputSize = " + outputSize() + " , OCRLanguage = " + ocrLanguage);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (outputDirection() != null) {
            CLog.e("conflicted value : OutputDirection = " + outputDirection() + " , OCRLanguage = " + ocrLanguage);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        mContainer.setStringParameter("OCRLanguage", ocrLanguage);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Sets size and direction as one pair. A null size clears both keys, whatever direction is
     * passed.
     */
    @Override
    synchronized public IParameters.ESettingResult setOutputSizeAndDirection(String outputSize, String outputDirection) {
        if (mCapability.outputSizes() == null) {
            throw new UnsupportedOperationException("OutputSize is unsupported");
        }
        if (outputSize == null) {
            mContainer.clearParameter("OutputSize");
            mContainer.clearParameter("OutputDirection");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.outputSizes().contains(outputSize)) {
            throw new IllegalArgumentException("illegal parameter for setOutputSizeAndDirection(size,) : " + outputSize);
        }
        // The direction is checked against the list only when it is given. outputDirections() is
        // read without a support check.
        if (outputDirection != null) {
            if (!mCapability.outputDirections().contains(outputDirection)) {
                throw new IllegalArgumentException("illegal parameter for setOutputSizeAndDirection(,direction) : " + outputDirection);
            }
        }
        // A size without a direction is refused without a log line and nothing is stored.
        // setOutputSize is the only way to hold a size alone.
        if (outputDirection == null) {
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (!mCapability.isOutputSizeSettable(outputSize, outputDirection)) {
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        // Any magnification key already set refuses the pair, even one holding 1000, because
        // hasParameterSet is tested rather than the value.
        if (mContainer.hasParameterSet("MagnificationFS") || mContainer.hasParameterSet("MagnificationSS")) {
            CLog.e("conflicted value : Magnification = " + magnificationFS() + ":" + magnificationSS() + " , OutputSizeAndDirection = " + outputSize + ":" + outputDirection);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (ocrLanguage() != null) {
            CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , OutputSizeAndDirection = " + outputSize + ":" + outputDirection);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        if (autoUpright()) {
            CLog.e("conflicted value : AutoUpright = true , OutputSizeAndDirection = " + outputSize + ":" + outputDirection);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }

        // Both keys are written only after every check has passed, so a refused call leaves the
        // previous pair unchanged.
        mContainer.setStringParameter("OutputSize", outputSize);
        mContainer.setStringParameter("OutputDirection", outputDirection);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Duplex and Tumble are refused while the input device is Platen, which mirrors
     * setInputDevice. Any other plex value passes once the capability lists it.
     */
    @Override
    synchronized public IParameters.ESettingResult setPlex(String plex) {
        if (mCapability.plexes() == null) {
            throw new UnsupportedOperationException("Plex is unsupported");
        }
        if (plex == null) {
            mContainer.clearParameter("Plex");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.plexes().contains(plex)) {
            throw new IllegalArgumentException("illegal parameter for setPlex() : " + plex);
        }
        if ((plex.equals("Duplex") || plex.equals("Tumble"))
                && inputDevice() != null && inputDevice().equals("Platen")) {
            CLog.e("conflicted value : InputDevice = " + inputDevice() + " , Plex = " + plex);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        mContainer.setStringParameter("Plex", plex);
        return IParameters.ESettingResult.OK;
    }

    /**
     * Two rule sets apply in order: DOC or XLS formats allow only 300x300 dpi, then an OCR
     * language allows only 200x200 or 300x300. With XLS stored, "200x200/dpi" is refused at the
     * first check even though OCR alone would allow it.
     */
    @Override
    synchronized public IParameters.ESettingResult setResolution(String resolution) {
        if (mCapability.resolutions() == null) {
            throw new UnsupportedOperationException("Resolution is unsupported");
        }
        if (resolution == null) {
            mContainer.clearParameter("Resolution");
            return IParameters.ESettingResult.OK;
        }
        if (!mCapability.resolutions().contains(resolution)) {
            throw new IllegalArgumentException("illegal parameter for setResolution() : " + resolution);
        }
        // The format rule is tested first and logs the FileFormat conflict, so the OCR switch
        // below is reached only when the format does not object.
        if (!resolution.equals("300x300/dpi") && fileFormat() != null
                && (fileFormat().equals("DOC") || fileFormat().equals("XLS"))) {
            CLog.e("conflicted value : FileFormat = " + fileFormat() + " , Resolution = " + resolution);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        // A resolution not named in this switch, reached only while OCR is set, triggers
        // CAssert.fail and returns INVALID_VALUE.
        if (ocrLanguage() != null) {
            switch (resolution) {
            case "200x200/dpi":
            case "300x300/dpi":
                break;
            case "200x100/dpi":
            case "400x400/dpi":
            case "600x600/dpi":
                CLog.e("conflicted value : OCRLanguage = " + ocrLanguage() + " , Resolution = " + resolution);
                return IParameters.ESettingResult.CONFLICTED_VALUE;
            default:
                CAssert.fail();
                return IParameters.ESettingResult.INVALID_VALUE;
            }
        }
        mContainer.setStringParameter("Resolution", resolution);
        return IParameters.ESettingResult.OK;
    }

    @Override
    synchronized public IParameters.ESettingResult setScanDirection(String scanDirection) {
        if (mCapability.scanDirections() == null) {
            throw new UnsupportedOperationException("ScanDirection is unsupported");
        }
        // Null clears the stored ScanSize and ScanDirection only when a direction had been cached,
        // and it keeps the size cache. A later setScanDirection therefore pairs again with that
        // cached size.
        if (scanDirection == null) {
            if(mScanDirectionCache != null) {
                mContainer.clearParameter("ScanSize");
                mContainer.clearParameter("ScanDirection");
                mScanDirectionCache = null;
            }
            return IParameters.ESettingResult.OK;
        }

        // The new direction is paired with the cached size. With no cached size, the core returns
        // CONFLICTED_VALUE, which is turned into OK while only the direction is cached and the
        // container is left alone. With a cached size and an allowed pair, both keys are stored.
        // With a cached size and a refused pair, CONFLICTED_VALUE is returned and the direction
        // cache keeps its old value.
        IParameters.ESettingResult result = setScanSizeAndDirectionInternal(mScanSizeCache, scanDirection);
        if (result == IParameters.ESettingResult.OK
                || (result == IParameters.ESettingResult.CONFLICTED_VALUE && mScanSizeCache == null)) {
            mScanDirectionCache = scanDirection;
            result = IParameters.ESettingResult.OK;
        }
        return result;
    }

    @Override
    synchronized public IParameters.ESettingResult setScanSize(String scanSize) {
        if (mCapability.scanSizes() == null) {
            throw new UnsupportedOperationException("ScanSize is unsupported");
        }
        // Null clears both stored keys and the size cache but keeps the direction cache, so a
        // later setScanSize pairs with it again.
        if (scanSize == null) {
            mContainer.clearParameter("ScanSize");
            mContainer.clearParameter("ScanDirection");
            mScanSizeCache = null;
            return IParameters.ESettingResult.OK;
        }

        // The new size is paired with the cached direction. With none cached, a size the
        // capability accepts alone is stored and ScanDirection is cleared. A size it refuses alone
        // is only cached and reported as OK, and the container keeps whatever ScanSize it held
        // before.
        IParameters.ESettingResult result = setScanSizeAndDirectionInternal(scanSize, mScanDirectionCache);
        if (result == IParameters.ESettingResult.OK
                || (result == IParameters.ESettingResult.CONFLICTED_VALUE && mScanDirectionCache == null)) {
            mScanSizeCache = scanSize;
            result = IParameters.ESettingResult.OK;
        }
        return result;
    }

    @Override
    synchronized public IParameters.ESettingResult setScanSizeAndDirection(String scanSize, String scanDirection) {
        if (mCapability.scanSizes() == null) {
            throw new UnsupportedOperationException("ScanSize is unsupported");
        }
        // Null clears both keys and both caches, so no earlier half-pair survives.
        if (scanSize == null) {
            mContainer.clearParameter("ScanSize");
            mContainer.clearParameter("ScanDirection");
            mScanSizeCache = null;
            mScanDirectionCache = null;
            return IParameters.ESettingResult.OK;
        }

        // Unlike the single setters, a conflict is passed back as is, and the caches change only
        // when the pair is actually stored.
        IParameters.ESettingResult result = setScanSizeAndDirectionInternal(scanSize, scanDirection);
        if (result == IParameters.ESettingResult.OK) {
            mScanSizeCache = scanSize;
            mScanDirectionCache = scanDirection;
        }
        return result;
    }

    /**
     * Routes every string key to its setter. OutputSize and OutputDirection go to the private
     * single-value setters, and several keys go to methods that throw in this class. The three
     * e-mail address keys share the default branch and throw IllegalArgumentException. The method
     * is final, so subclasses cannot change this routing.
     */
    @Override
    final public synchronized IParameters.ESettingResult setStringParameter(String key, String value) {
        if(key == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }
        switch (key) {
            case "ScanSize":
                return setScanSize(value);

            case "ScanDirection":
                return setScanDirection(value);

            case "HeadPosition":
                return setHeadPosition(value);

            case "OutputSize":
                return setOutputSize(value);

            case "OutputDirection":
                return setOutputDirection(value);

            case "ImageMode":
                return setImageMode(value);

            case "InputDevice":
                return setInputDevice(value);

            case "Plex":
                return setPlex(value);

            case "ColorMode":
                return setColorMode(value);

            case "Resolution":
                return setResolution(value);

            case "CompressionLevel":
                return setCompressionLevel(value);

            case "BackgroundElimination":
                return setBackgroundElimination(value);

            case "FileFormat":
                return setFileFormat(value);

            case "FileStoragePath":
                return setFileStoragePath(value);

            case "DocumentName":
                return setDocumentName(value);

            case "OCRLanguage":
                return setOCRLanguage(value);

            case "MailboxPassword":
                return setMailboxPassword(value);

            case "EmailSubject":
                return setEMailSubject(value);

            case "EmailComment":
                return setEMailComment(value);

            case "EMailTransmissionMethod":
                return setEMailTransmissionMethod(value);

            case "FileTransferProtocol":
                return setFileTransferProtocol(value);

            case "FileServerAddress":
                return setFileServerAddress(value);

            case "FileServerUserID":
                return setFileServerUserID(value);

            case "FileServerDomainName":
                return setFileServerDomainName(value);

            case "FileServerPassword":
                return setFileServerPassword(value);

            case "EmailAddressTo":
            case "EmailAddressCC":
            case "EmailAddressBCC":
            default:
                throw new IllegalArgumentException("unsupported key : " + key );
        }
    }

    /**
     * Keys that each subclass requires. validate checks them with hasParameterSet alone, without
     * asking the capability whether they are supported.
     */
    abstract String[] subMandatoryKeys();

    /**
     * Fills single-option keys first, which can change stored settings, then checks common keys,
     * subclass keys, the scan direction and the dependent keys in that order. It logs and returns
     * false at the first gap, and returns true only when every check passes.
     */
    @Override
    synchronized public boolean validate() {
        if(!fillMandatoryParametersOfOneOption()) {
            return false;
        }
        for (final String key : COMMON_MANDATORY_KEYS) {
            // A key the capability cannot set at all is skipped rather than reported as missing.
            if(mCapability.settableValues(key) == null) {
                // not supported
                continue;
            }
            if (!mContainer.hasParameterSet(key)) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: " + key);
                return false;
            }
        }
        for (final String key : subMandatoryKeys()) {
            if (!mContainer.hasParameterSet(key)) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: " + key);
                return false;
            }
        }
        // ScanSize is expected to be set after the mandatory-key loop. Auto and Mixed sizes need
        // no direction, and every other size does.
        if (scanSize().equals("Auto") || scanSize().equals("Mixed")) {
            // ScanDirection is not mandatory.
        } else {
            if (scanDirection() == null) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: ScanDirection");
                return false;
            }
        }
        // An OCR language needs an explicit ImageMode. setOCRLanguage by itself lets the language
        // be stored without one.
        if (ocrLanguage() != null) {
            if (imageMode() == null) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: ImageMode");
                return false;
            }
        }
        // DOC and XLS need an OCR language, so those formats can pass validation only together
        // with OCR settings that setFileFormat and setOCRLanguage accept.
        if (fileFormat() != null
                && (fileFormat().equals("DOC") || fileFormat().equals("XLS"))) {
            if (ocrLanguage() == null) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: OCRLanguage");
                return false;
            }
        }
        // SMB transfer needs a storage path.
        if (fileTransferProtocol() != null && fileTransferProtocol().equals("SMB")) {
            if (fileStoragePath() == null) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: FileStoragePath");
                return false;
            }
        }
        // FTP transfer needs a user ID, and the next check also needs a password.
        if (fileTransferProtocol() != null && fileTransferProtocol().equals("FTP")) {
            if (fileServerUserID() == null) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: FileServerUserID");
                return false;
            }
        }
        if (fileTransferProtocol() != null && fileTransferProtocol().equals("FTP")) {
            if (fileServerPassword() == null) {
                CLog.e("CScanParameters.validate() failed. Following parameter is missing: FileServerPassword");
                return false;
            }
        }
        return true;
    }
}
