package jp.co.beltelio.prt.PrintUtil.intentservice;

/**
 * Thrown by request validation; its ResultCode becomes the reply status.
 */
public class RequestException extends Exception {
    final PrintRequest request;
    ResultCode errorCode = null;
    public RequestException(PrintRequest request, ResultCode errorCode, String message) {
        super(message);
        this.request = request;
        this.errorCode = errorCode;
    }
    public ResultCode getErrorCode() {
        return this.errorCode;
    }
}
