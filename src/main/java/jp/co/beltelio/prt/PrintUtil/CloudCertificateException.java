package jp.co.beltelio.prt.PrintUtil;

/**
 * CloudCertificateException.
 */
public class CloudCertificateException extends Throwable {
  /**
   * Extends Throwable, not Exception, so catch (Exception) does not catch it. Callers must catch
   * it by name.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Kept apart from Throwable's cause, so getCause() returns null. Read it through getException.
   */
  private Throwable e = null;
  private String message = null;
  private String desc = null;
  private String code = null;
  private int e_type = ERR_OTHER;

  public static final String CODE_INVALID_CLIENT = "invalid_client";
  public static final String CODE_SERVER_ERROR = "server_error";
  public static final String CODE_ACCESS_DENIED = "access_denied";
  public static final String CODE_INVALID_GRANT = "invalid_grant";
  public static final String CODE_UNKNOWN_HOST = "unknown_host";
  public static final String CODE_PAGE_NOT_FOUND = "400";

  /** ERROR from CloudCertificate.<BR>
   * See code and description
   */
  public static final int ERR_FROM_CERTIFICATE = 0;
  /** ERROR from other (HTTP code etc.).<BR>
   * See code and description
   */
  public static final int ERR_INTERNAL_NETWORK = 1;
  /** Other GENERAL ERROR */
  public static final int ERR_OTHER = -1;
  /** JWT Error.<BR>
   * Arises when getting JWT.
   */
  public static final int ERR_JWT = -2;
  /** AUTHORIZATION CODE EMPTY */
  public static final int ERR_AUTH_EMPTY = -3;
  /** Refresh Token is expired */
  public static final int ERR_REFRESH_TOKEN_EXPIRED = -5;
  /** UNKNOWN HOST ERROR */
  public static final int ERR_UNKNOWN_HOST = -6;
  /** INVALID PUBLIC KEY */
  public static final int ERR_INVALID_PK = -7;

  /** Constructor for CloudCertificateException. */
  public CloudCertificateException(int type, String code, String desc, String msg) {
    // Leaves the wrapped exception null, so hasException returns false.
    this.e_type = type;
    this.code = code;
    this.desc = desc;
    this.message = msg;
  }

  /** Constructor for CloudCertificateException. */
  public CloudCertificateException(Throwable ex, int type, String msg) {
    // Leaves code and desc null until setCode or setDesc is called.
    this.e = ex;
    this.e_type = type;
    this.message = msg;
  }

  /** Get has description.
   */
  public boolean hasDesc() {
    return desc != null;
  }

  /** Get description.
   */
  public String getDesc() {
    return desc;
  }

  /** Get has Code.
   */
  public boolean hasCode() {
    return code != null;
  }

  /** Get code.
   */
  public String getCode() {
    return code;
  }

  /** Get Error Type.
   * ERR_FROM_CERTIFICATE: error occurred from CloudCertificate
   * ERR_INTERNAL_NETWORK: error occurred from other source
   * ERR_OTHER: other unknown error
   */
  public int getErrorType() {
    return e_type;
  }

  /** Set Code.
   */
  public void setCode(String code) {
    this.code = code;
  }

  /** Set Description.
   */
  public void setDesc(String desc) {
    this.desc = desc;
  }

  /** Whether an underlying exception (Throwable) is stored.
   */
  public boolean hasException() {
    return e != null;
  }

  /** Get Exception(Throwable).
   */
  public Throwable getException() {
    return e;
  }

  /** Get Message.
   */
  public String getMessage() {
    // Overrides Throwable.getMessage. Only the stored msg is returned, and it may be null.
    return message;
  }
}
