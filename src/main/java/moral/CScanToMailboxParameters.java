/*
 * Holds parameters for mailbox scans: it checks a mailbox number and password against the
 * capability and stores them in the shared parameter container, with MailboxNumber as the extra
 * key that must be present.
 */
package moral;

class CScanToMailboxParameters extends CScanParameters {
    private final static String[] MAILBOX_MANDATORY_KEYS = {"MailboxNumber"};

    CScanToMailboxParameters(IScanCapability scanCapability) {
        super(scanCapability);
    }

    @Override
    public synchronized CScanToMailboxParameters clone() {
        return (CScanToMailboxParameters) super.clone();
    }

    @Override
    public synchronized IParameters.ESettingResult setMailbox(int mailboxNumber, String password) {
        // The number is set first, so an out-of-range number throws before the password is
        // touched; the returned result reflects only the password step.
        setMailboxNumber(mailboxNumber);
        return setMailboxPassword(password);
    }

    /**
     * Mailbox 番号を設定する
     *
     * @param mailboxNumber Mailbox 番号
     */
    @Override
    ESettingResult setMailboxNumber(int mailboxNumber) {
        // Zero means unset and removes the key; any other value outside the capability's minimum
        // to maximum range throws instead of returning INVALID_VALUE.
        if (mailboxNumber == 0) {
            mContainer.clearParameter("MailboxNumber");
        } else if (mailboxNumber < mCapability.mailboxNumber().minimumIntValue() ||
                    mCapability.mailboxNumber().maximumIntValue() < mailboxNumber) {
            throw new IllegalArgumentException("illegal parameter for setMailboxNumber() : " + mailboxNumber);
        } else {
            mContainer.setIntParameter("MailboxNumber", mailboxNumber);
        }
        return ESettingResult.OK;
    }

    /**
     * Mailbox パスワードを設定する
     *
     * @param mailboxPassword Mailbox パスワード
     */
    @Override
    ESettingResult setMailboxPassword(String mailboxPassword) {
        // Null clears the stored password; a value the capability rejects returns INVALID_VALUE
        // and leaves the previous password in place.
        if (mailboxPassword == null) {
            mContainer.clearParameter("MailboxPassword");
        } else if (!mCapability.mailboxPassword().isSettable(mailboxPassword)) {
            return ESettingResult.INVALID_VALUE;
        } else {
            mContainer.setStringParameter("MailboxPassword", mailboxPassword);
        }
        return ESettingResult.OK;
    }

    @Override
    String[] subMandatoryKeys() {
        return MAILBOX_MANDATORY_KEYS;
    }
}
