/*
 * Checked exception carrying a ResultCode, with the constant's name as its message. toCode maps
 * the constant to ResultCallback's integer codes, so code that catches it can report a plain int.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

@SuppressWarnings("serial")
class WifiException extends Exception {
    private final ResultCode resultCode;

    WifiException(ResultCode resultCode) {
        super(resultCode.toString());
        this.resultCode = resultCode;
    }

    WifiException(ResultCode resultCode, Throwable cause) {
        super(resultCode.toString(), cause);
        this.resultCode = resultCode;
    }

    int toCode() {
        switch (resultCode) {
            case RESULT_SUCCESS:
                return 0;
            case RESULT_INVALID_ARG:
                return 1;
            case RESULT_ERROR_AP_NOT_FOUND:
                return 2;
            case RESULT_ERROR_ADD_NETWORK:
                return 3;
            case RESULT_ERROR_UNKNOWN:
                return 4;
            case RESULT_ERROR_WIFI_OFF:
                return 10;
            case RESULT_ERROR_NO_LOCATION_PERMISSION:
                return 11;
            case RESULT_ERROR_LOCATION_SERVICE_OFF:
                return 12;
            // RESULT_CANCELLED has no case of its own and lands here, giving -1, the cancel code.
            default:
                return -1;
        }
    }
}
