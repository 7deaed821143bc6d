/*
 * A Date whose default constructor uses the time since boot from SystemClock.uptimeMillis instead
 * of wall-clock time, and whose toString prints only the clock fields.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.SystemClock;

import java.util.Date;

//Date の拡張
//SystemClock.uptimeMillis を使うようにする
class XDate extends Date {
    public XDate() {
        super(SystemClock.uptimeMillis());
    }

    public XDate(long milliseconds) {
        super(milliseconds);
    }

    @Override
    public String toString() {
        // Milliseconds are getTime() % 1000, so 3723456 gives 456.
        return String.format("%02d:%02d:%02d.%03d",
                getHours(),
                getMinutes(),
                getSeconds(),
                (int) (getTime() % 1000));
    }
}
