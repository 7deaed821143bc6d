/*
 * Exception carrying an integer error code plus title, detail and message texts; the four-argument
 * form fills the display texts, while the cause form wraps another Throwable and leaves title and
 * detail null.
 */
package jp.co.beltelio.prt.PrintUtil;

public class AuthException extends Throwable {
    private Throwable cause = null;

    private String message = null;
    private String detail = null;
    private String title = null;
    private int code = -1;

    public AuthException(int errCode, String mainTitle, String detailMessage, String subTitle) {
        code = errCode;
        title = mainTitle;
        detail = detailMessage;
        // The subTitle argument becomes the value getMessage returns.
        message = subTitle;
    }

    public AuthException(Throwable cause, int errCode, String message) {
        this.cause = cause;
        this.code = errCode;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
