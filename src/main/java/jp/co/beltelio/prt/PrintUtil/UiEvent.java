/*
 * Enumerates user interface actions and gives each a fixed English label through getLabel. Most
 * labels begin with "Click - ", while DeletePrinter and OSSLicense do not.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum UiEvent {
    Support,
    SignUp,
    Status,
    EULAAccept,
    EULADecline,
    AddPrinter,
    DeletePrinter,
    IPAdvance,
    /**
     * The only constant spelled with a lower-case initial; enum name lookups are case-sensitive,
     * so it must be used exactly as written.
     */
    reloadBonjour,
    BonjourHelp1,
    BonjourHelp2,
    BonjourHelp1Jump,
    BonjourHelp1Cancel,
    PrintNFC,
    ScanNFC,
    OSSLicense,
    GpsSetting,
    GpsCancel;

    public String getLabel() {
        switch (this) {
            case Support:
                return "Click - Support page";
            case SignUp:
                return "Click - Sign Up";
            case Status:
                return "Click - Status Icon";
            case EULAAccept:
                return "Click - EULA Accept";
            case EULADecline:
                return "Click - EULA Decline";
            case AddPrinter:
                return "Click - Add Printer";
            case DeletePrinter:
                return "Delete Printer";
            case IPAdvance:
                return "Click - Advanced";
            case reloadBonjour:
                return "Click - Update Search (Bonjour)";
            case BonjourHelp1:
                return "Click - Printer Not Found (Bonjour)";
            case BonjourHelp2:
                return "Click - Printer not Identified (Bonjour)";
            case BonjourHelp1Jump:
                return "Click - Set IP Address";
            case BonjourHelp1Cancel:
                return "Click - Cancel Set IP Address";
            case PrintNFC:
                return "Click - NFC Print";
            case ScanNFC:
                return "Click - NFC Scan";
            case OSSLicense:
                return "License";
            case GpsSetting:
                return "Click - GPS Setting";
            case GpsCancel:
                return "Click - GPS Cancel";
            // Each of the eighteen constants has its own case, so only a constant added without
            // one reaches here. It then gets its own name from toString, e.g. a constant Foo would
            // be labelled Foo.
            default:
                return toString();
        }
    }
}
