/*
 * The ways a printer can be chosen. Stored by name in preferences, each mode has a display label,
 * and the two NFC modes share one label.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum PrinterSelectMode {
    No_Select,
    By_Bonjour,
    By_BonjourP2p,
    By_IPAddress,
    By_NFC_infra,
    By_NFC_direct,
    By_History;

    public String getLabel() {
        switch (this) {
            case By_Bonjour:
                return "Bonjour";
            case By_BonjourP2p:
                return "WiFi Direct(P2P)";
            case By_IPAddress:
                return "IP Address";
            case By_NFC_infra:
            // Both NFC modes show "NFC", so the label alone cannot tell them apart.
            case By_NFC_direct:
                return "NFC";
            case By_History:
                return "History Selection";
            default:
                // Only No_Select reaches this branch, and it shows its constant name.
                return toString();
        }
    }
}
