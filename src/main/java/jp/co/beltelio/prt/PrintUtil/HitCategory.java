/*
 * Enumerates twelve categories and maps each to a fixed English label through getLabel. Labels are
 * not always the constant names: REMOTE gives "Remote Config", STATUS gives "Status Monitor", LOG
 * gives "Log Job" and DETAIL gives "Detail Error Code".
 */
package jp.co.beltelio.prt.PrintUtil;

public enum HitCategory
{
    PRINT,
    SCAN,
    CONNECT,
    INFO,
    SUPPORT,
    REMOTE,
    PHOTO,
    STATUS,
    LOG,
    DETAIL,
    EXCEPTION,
    CAMERA_SCAN;

    public String getLabel() {
        switch (this) {
        case PRINT:
            return "Print";
        case SCAN:
            return "Scan";
        case CONNECT:
            return "Connect";
        case INFO:
            return "Info";
        case SUPPORT:
            return "Support";
        case REMOTE:
            return "Remote Config";
        case PHOTO:
            return "Photo";
        case STATUS:
            return "Status Monitor";
        case LOG:
            return "Log Job";
        case DETAIL:
            return "Detail Error Code";
        case EXCEPTION:
            return "Exception";
        case CAMERA_SCAN:
            return "Camera Scan";
        // Not reached by the current constants, since each has its own case; only a constant added
        // without a case would land here.
        default:
            return "";
        }
    }
};
