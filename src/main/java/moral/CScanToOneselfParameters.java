/*
 * Holds parameters for scans stored on the device itself. The storage path, document name and file
 * format are validated together: each setter passes its new value, plus the two values currently
 * stored, to CScanFileManager.validateFilePath. If that combination is rejected, nothing is
 * stored, so whichever value is set last is checked against the others.
 */
package moral;

class CScanToOneselfParameters extends CScanParameters {
    /**
     * FileStoragePath and FileFormat are the mandatory keys this subclass contributes.
     */
    private final static String[] ONESELF_MANDATORY_KEYS = {"FileStoragePath", "FileFormat"};

    CScanToOneselfParameters(IScanCapability scanCapability) {
        super(scanCapability);
    }

    @Override
    public synchronized CScanToOneselfParameters clone() {
        return (CScanToOneselfParameters) super.clone();
    }

    @Override
    public synchronized ESettingResult setDocumentName(String documentName) {
        // A rejected combination returns INVALID_VALUE and keeps the previous document name
        // unchanged.
        if (!CScanFileManager.validateFilePath(fileStoragePath(), documentName, fileFormat())) {
            CLog.e("File path is invalid");
            return ESettingResult.INVALID_VALUE;
        }
        return super.setDocumentName(documentName);
    }

    @Override
    public synchronized ESettingResult setFileFormat(String fileFormat) {
        if (!CScanFileManager.validateFilePath(fileStoragePath(), documentName(), fileFormat)) {
            CLog.e("File path is invalid");
            return ESettingResult.INVALID_VALUE;
        }
        return super.setFileFormat(fileFormat);
    }

    @Override
    public synchronized ESettingResult setFileStoragePath(String fileStoragePath) {
        if (!CScanFileManager.validateFilePath(fileStoragePath, documentName(), fileFormat())) {
            CLog.e("File path is invalid");
            return ESettingResult.INVALID_VALUE;
        }
        return super.setFileStoragePath(fileStoragePath);
    }

    @Override
    String[] subMandatoryKeys() {
        return ONESELF_MANDATORY_KEYS;
    }
}
