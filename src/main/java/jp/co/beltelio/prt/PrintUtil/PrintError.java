/*
 * Throwable that carries a numeric code and a message that can be replaced after construction.
 * getMessage returns that stored message, not one passed to the superclass.
 */
package jp.co.beltelio.prt.PrintUtil;

public class PrintError extends Throwable
{
    private Throwable cause;
    private int code;
    private String message;

    public PrintError(Throwable throwable, int i, String s)
    {
        cause = null;
        message = null;
        code = -1;
        cause = throwable;
        code = i;
        message = s;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String s)
    {
        message = s;
    }
}
