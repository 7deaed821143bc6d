/*
 * Holds six credential strings for a job: user id and its passcode, domain name, account id, and
 * billing id and its passcode. Each is read and written only through its own getter and setter.
 */
package jp.co.beltelio.printlib;

/**
 * User and billing credentials sent with a job when the printer asks for authentication.
 */
public class Accounting {
  /**
   * Every field stays null until its setter is called, and the setters store whatever they are
   * given, null or empty included, with no checks.
   */
  private String mUserId;
  private String mPasscodeForUserId;
  private String mDomainName;
  private String mAccountId;
  private String mBillingId;
  private String mPasscodeForBillingId;

  public String getUserId() {
    return mUserId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public String getPasscodeForUserId() {
    return mPasscodeForUserId;
  }

  public void setPasscodeForUserId(String passcode) {
    mPasscodeForUserId = passcode;
  }

  public String getDomainName() {
    return mDomainName;
  }

  public void setDomainName(String domainName) {
    mDomainName = domainName;
  }

  public String getAccountId() {
    return mAccountId;
  }

  public void setAccountId(String accountId) {
    mAccountId = accountId;
  }

  public String getBillingId() {
    return mBillingId;
  }

  public void setBillingId(String billingId) {
    mBillingId = billingId;
  }

  public String getPasscodeForBillingId() {
    return mPasscodeForBillingId;
  }

  public void setPasscodeForBillingId(String passcode) {
    mPasscodeForBillingId = passcode;
  }
}
