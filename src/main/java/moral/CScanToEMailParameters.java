/*
 * E-mail parameters layered on CScanParameters: each setter checks its value against the
 * capability and writes it into the inherited mContainer. The To, CC and BCC addresses are each
 * stored as one string in which every address is followed by a space. That string is rebuilt whole
 * after every add or remove, starting from the list returned by eMailAddressTo, eMailAddressCC or
 * eMailAddressBCC. The public methods synchronize on the instance, so two updates never interleave
 * their read-modify-write of those strings.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

class CScanToEMailParameters extends CScanParameters {

    /**
     * Keys returned by subMandatoryKeys for CScanParameters to treat as mandatory.
     */
    private static final String[] EMAIL_MANDATORY_KEYS = {"EmailAddressTo", "FileFormat"};

    CScanToEMailParameters(IScanCapability capability) {
        super(capability);
    }

    /**
     * Checks run in this order: null arguments throw, then the address is validated and the
     * 100-address total is enforced, both returning INVALID_VALUE, and only after that does an
     * unknown key throw.
     */
    public synchronized IParameters.ESettingResult addEMailAddress(String addressTypeKey, String address) {
        if (addressTypeKey == null)
            throw new NullPointerException("addressTypeKey is null");

        if (address == null)
            throw new NullPointerException("address is null");

        if (mCapability.eMailAddress().isSettable(address) == false)
            return IParameters.ESettingResult.INVALID_VALUE;

        // The limit counts To, CC and BCC together; because every add passes this check first,
        // this method cannot take the total past 100.
        if (numberOfEMailAddresses() == 100) {
            CLog.e("100 addresses has already set");
            return IParameters.ESettingResult.INVALID_VALUE;
        }

        List<String> list;

        switch (addressTypeKey) {
            case "EmailAddressTo":
                list = eMailAddressTo();
                break;
            case "EmailAddressCC":
                list = eMailAddressCC();
                break;
            case "EmailAddressBCC":
                list = eMailAddressBCC();
                break;
            default:
                throw new IllegalArgumentException("unsupported addressTypeKey : " + addressTypeKey);
        }

        // A null list means no address of this kind has been stored yet, so a fresh list is
        // started.
        if (list == null) {
            list = new ArrayList<>();
        }
        // An address that is already present is not added twice, but the value is still rewritten
        // and OK is returned.
        if (list.contains(address) == false) {
            list.add(address);
        }

        // Serializes each address followed by a space, so the list ["a@x", "b@y"] is stored as
        // "a@x b@y ".
        StringBuilder sb = new StringBuilder();
        for (String addr : list) {
            sb.append(addr);
            sb.append(" ");
        }
        mContainer.setStringParameter(addressTypeKey, sb.toString());

        return IParameters.ESettingResult.OK;
    }

    @Override
    public synchronized CScanToEMailParameters clone() {
        return (CScanToEMailParameters) super.clone();
    }

    /**
     * Clears all three address kinds at once, leaving the comment, subject and transmission method
     * unchanged.
     */
    public synchronized void removeAllEMailAddresses() {
        mContainer.clearParameter("EmailAddressTo");
        mContainer.clearParameter("EmailAddressCC");
        mContainer.clearParameter("EmailAddressBCC");
    }

    /**
     * Unlike addEMailAddress, every failure here throws: an unknown key, a kind with no addresses,
     * or an address that is not present.
     */
    public synchronized void removeEMailAddress(String addressTypeKey, String address) {
        if (addressTypeKey == null) {
            CLog.e("addressTypeKey is null");
            throw new NullPointerException("addressTypeKey is null");
        }

        if (address == null) {
            CLog.e("address is null");
            throw new NullPointerException("address is null");
        }

        List<String> list;

        switch (addressTypeKey) {
            case "EmailAddressTo":
                list = eMailAddressTo();
                break;
            case "EmailAddressCC":
                list = eMailAddressCC();
                break;
            case "EmailAddressBCC":
                list = eMailAddressBCC();
                break;
            default:
                throw new IllegalArgumentException("unsupported addressTypeKey : " + addressTypeKey);
        }

        if (list == null) {
            throw new IllegalArgumentException("illegal addressTypeKey : " + addressTypeKey);
        }

        if (list.contains(address) == false) {
            throw new IllegalArgumentException("illegal parameter for removeEMailAddress() : " + address);
        }

        list.remove(address);

        // Removing the last address clears the key instead of storing an empty string.
        if (list.isEmpty()) {
            mContainer.clearParameter(addressTypeKey);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String addr : list) {
                sb.append(addr);
                sb.append(" ");
            }
            mContainer.setStringParameter(addressTypeKey, sb.toString());
        }
    }

    /**
     * A null comment clears the value and still returns OK; a non-null comment must pass the
     * EmailComment validator, and the subject setter below follows the same pattern.
     */
    public synchronized IParameters.ESettingResult setEMailComment(String comment) {
        if (comment == null) {
            mContainer.clearParameter("EmailComment");
            return IParameters.ESettingResult.OK;
        } else if (mCapability.eMailComment().isSettable(comment) == false) {
            return IParameters.ESettingResult.INVALID_VALUE;
        } else {
            mContainer.setStringParameter("EmailComment", comment);
            return IParameters.ESettingResult.OK;
        }
    }

    public synchronized IParameters.ESettingResult setEMailSubject(String subject) {
        if (subject == null) {
            mContainer.clearParameter("EmailSubject");
            return IParameters.ESettingResult.OK;
        } else if (mCapability.eMailSubject().isSettable(subject) == false) {
            return IParameters.ESettingResult.INVALID_VALUE;
        } else {
            mContainer.setStringParameter("EmailSubject", subject);
            return IParameters.ESettingResult.OK;
        }
    }

    /**
     * Unlike the subject and comment setters, an unsupported method throws instead of returning
     * INVALID_VALUE; CScanToEMailCapability lists only "Attachment".
     */
    public synchronized IParameters.ESettingResult setEMailTransmissionMethod(String method) {
        if (method == null) {
            mContainer.clearParameter("EMailTransmissionMethod");
            return IParameters.ESettingResult.OK;
        } else if (mCapability.eMailTransmissionMethods().contains(method) == true) {
            mContainer.setStringParameter("EMailTransmissionMethod", method);
            return IParameters.ESettingResult.OK;
        } else {
            throw new IllegalArgumentException("illegal parameter for setEMailTransmissionMethod() : " + method);
        }
    }

    @Override
    String[] subMandatoryKeys() {
        return EMAIL_MANDATORY_KEYS;
    }

    /**
     * Each getter may be called twice, once for the null check and once for size(); for example,
     * two To addresses, one CC address and no BCC give 3.
     */
    private int numberOfEMailAddresses() {
        return (eMailAddressTo() == null ? 0 : eMailAddressTo().size())
                + (eMailAddressCC() == null ? 0 : eMailAddressCC().size())
                + (eMailAddressBCC() == null ? 0 : eMailAddressBCC().size());
    }
}
