package jp.co.beltelio.prt.PrintUtil.intentservice;

/**
 * Thrown by request validation; its ErrorCode becomes the reply status.
 */
public class RequestException extends Exception {
    final PrintRequest request;
    ErrorCode errorCode = null;
    public RequestException(PrintRequest request, ErrorCode errorCode, String message) {
        super(message);
        this.request = request;
        this.errorCode = errorCode;
    }
    public ErrorCode getErrorCode() {
        return this.errorCode;
    }
}
