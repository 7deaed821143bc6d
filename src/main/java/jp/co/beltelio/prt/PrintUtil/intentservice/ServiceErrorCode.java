/*
 * Reply codes CancelIntentService puts in arg1: 0 when the cancel was forwarded, 1 when it was
 * not.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

public enum ServiceErrorCode {
    NO_ERROR(0),
    SETTINGS_ERROR(1);

    private final int id;
    ServiceErrorCode(int code) {
        this.id = code;
    }
    public int getId() {
        return this.id;
    }

}
