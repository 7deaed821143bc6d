/*
 * Holds parameters for scans sent to a file server, kept in the shared parameter container. Each
 * string setter follows one pattern: null removes the key, a value the capability rejects returns
 * INVALID_VALUE and keeps the old value, and anything else is stored. The transfer protocol and
 * the domain name are cross-checked, so FTP and a domain name are never stored together.
 */
package moral;

class CScanToServerParameters extends CScanParameters {
    /**
     * Protocol and server address are the mandatory keys this subclass contributes.
     */
    private final static String[] FILE_TRANSFER_MANDATORY_KEYS = {"FileTransferProtocol", "FileServerAddress"};

    CScanToServerParameters(IScanCapability scanCapability) {
        super(scanCapability);
    }

    @Override
    public synchronized CScanToServerParameters clone() {
        return (CScanToServerParameters) super.clone();
    }

    @Override
    public synchronized IParameters.ESettingResult setFileServerAddress(String fileServerAddress) {
        if (fileServerAddress == null) {
            mContainer.clearParameter("FileServerAddress");
        } else if (!mCapability.fileServerAddress().isSettable(fileServerAddress)) {
            return ESettingResult.INVALID_VALUE;
        } else {
            mContainer.setStringParameter("FileServerAddress", fileServerAddress);
        }
        return ESettingResult.OK;
    }

    @Override
    public synchronized IParameters.ESettingResult setFileServerDomainName(String fileServerDomainName) {
        if (fileServerDomainName == null) {
            mContainer.clearParameter("FileServerDomainName");
        } else if (!mCapability.fileServerDomainName().isSettable(fileServerDomainName)) {
            return ESettingResult.INVALID_VALUE;
        } else if (fileTransferProtocol() != null && fileTransferProtocol().equals("FTP")) {
            CLog.e("conflicted value : FileTransferProtocol = " + fileTransferProtocol() +
                    " , FileServerDomainName = " + fileServerDomainName);
            return ESettingResult.CONFLICTED_VALUE;
        } else {
            mContainer.setStringParameter("FileServerDomainName", fileServerDomainName);
        }
        return ESettingResult.OK;
    }

    @Override
    public synchronized IParameters.ESettingResult setFileServerPassword(String fileServerPassword) {
        if (fileServerPassword == null) {
            mContainer.clearParameter("FileServerPassword");
        } else if (!mCapability.fileServerPassword().isSettable(fileServerPassword)) {
            return ESettingResult.INVALID_VALUE;
        } else {
            mContainer.setStringParameter("FileServerPassword", fileServerPassword);
        }
        return ESettingResult.OK;
    }

    @Override
    public synchronized IParameters.ESettingResult setFileServerPortNumber(int fileServerPortNumber) {
        // Zero clears the port; a value outside the capability's minimum to maximum bounds throws
        // IllegalArgumentException rather than returning INVALID_VALUE as the string setters do.
        if (fileServerPortNumber == 0) {
            mContainer.clearParameter("FileServerPortNumber");
        } else if (fileServerPortNumber < mCapability.fileServerPortNumber().minimumIntValue() ||
                mCapability.fileServerPortNumber().maximumIntValue() < fileServerPortNumber) {
            throw new IllegalArgumentException("illegal parameter for setFileServerPortNumber() : " + fileServerPortNumber);
        } else {
            mContainer.setIntParameter("FileServerPortNumber", fileServerPortNumber);
        }
        return ESettingResult.OK;
    }

    @Override
    public synchronized IParameters.ESettingResult setFileServerUserID(String fileServerUserID) {
        if (fileServerUserID == null) {
            mContainer.clearParameter("FileServerUserID");
        } else if (!mCapability.fileServerUserID().isSettable(fileServerUserID)) {
            return ESettingResult.INVALID_VALUE;
        } else {
            mContainer.setStringParameter("FileServerUserID", fileServerUserID);
        }
        return ESettingResult.OK;
    }

    @Override
    public synchronized IParameters.ESettingResult setFileTransferProtocol(String fileTransferProtocol) {
        if (fileTransferProtocol == null) {
            mContainer.clearParameter("FileTransferProtocol");
        } else if (!mCapability.fileTransferProtocols().contains(fileTransferProtocol)) {
            throw new IllegalArgumentException("illegal parameter for setFileTransferProtocol() : " + fileTransferProtocol);
        } else if (fileTransferProtocol.equals("FTP") && fileServerDomainName() != null) {
            CLog.e("conflicted value : FileServerDomainName = " + fileServerDomainName() +
                    " , FileTransferProtocol = " + fileTransferProtocol);
            return ESettingResult.CONFLICTED_VALUE;
        } else {
            mContainer.setStringParameter("FileTransferProtocol", fileTransferProtocol);
        }
        return ESettingResult.OK;
    }

    @Override
    String[] subMandatoryKeys() {
        return FILE_TRANSFER_MANDATORY_KEYS;
    }
}
