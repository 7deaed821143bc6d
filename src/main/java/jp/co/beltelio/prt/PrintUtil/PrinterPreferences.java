/*
 * Stores the selected printer in the app's default SharedPreferences through static helpers. Each
 * setter opens an editor and calls commit(), which writes synchronously on the calling thread.
 * Each getter reads one key and falls back to an empty string, 0 or a default enum constant. Enums
 * are stored as their toString() text and read back by comparing that text with each constant, so
 * unknown text gives a default instead of throwing. The selection mode decides which stored value
 * serves as the printer's display address, and reading an empty printer name can write a derived
 * one back.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.beltelio.prt.PrintUtil.a.PrinterStatus;

public class PrinterPreferences extends PreferenceActivity {
    /**
     * Preference key names; changing any of them makes values stored under the old key unreadable.
     */
    private static final String PRINTER_BONJOUR_FQDN = "printer_bonjour_fqdn";
    private static final String PRINTER_BONJOUR_KEY = "printer_bonjour";
    private static final String PRINTER_IPADDRESS_KEY = "printer_ip_address";
    private static final String PRINTER_LAST_USAGE_DATE = "printer_last_usage_date";
    private static final String PRINTER_NAME_KEY = "printer_printer_name";
    private static final String PRINTER_PORT_KEY = "printer_port_no";
    private static final String PRINTER_PROTOCOL_KEY = "printer_protocol";
    private static final String PRINTER_PRODUCT_KEY = "printer_product_name";
    private static final String PRINTER_QUEUE_KEY = "printer_queue";
    private static final String PRINTER_SELECTBY_KEY = "printer_selectby";
    private static final String PRINTER_SYS_OID_KEY = "printer_sys_oid";
    private static final String PRINTER_TYPE_MEMO_KEY = "printer_printer_status_check";
    /**
     * getSelectBy returns this when the stored text is missing or matches no mode.
     */
    private static PrinterSelectMode defaultSelectBy = PrinterSelectMode.No_Select;

    /**
     * Derives a printer name from the stored selection mode. The IP address is used for
     * By_IPAddress, the Bonjour name for both Bonjour modes, and getBestAddress for both NFC
     * modes. No_Select and By_History keep the empty string.
     */
    private static String resolveDefaultAddress(Context context) {
        String address = "";
        switch (getSelectBy(context)) {
            case By_IPAddress:
                address = getIpAddress(context);
                break;
            case By_BonjourP2p:
            case By_Bonjour:
                address = getBonjourName(context);
                break;
            case By_NFC_direct:
            case By_NFC_infra:
                address = getBestAddress(context);
                break;
        }
        // A non-empty result is saved as the printer name, so the next getPrinterName reads it
        // directly instead of deriving it again.
        if (!address.isEmpty()) {
            savePrinterName(address, context);
        }
        return address;
    }

    /**
     * Each comparison uses the constant's toString(). A missing key reads as "", and like any
     * other unknown text it falls through to defaultSelectBy.
     */
    public static PrinterSelectMode getSelectBy(Context context) {
        String printerSelectBy = PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_SELECTBY_KEY, "");
        if (printerSelectBy.equals(PrinterSelectMode.No_Select.toString())) {
            return PrinterSelectMode.No_Select;
        }
        if (printerSelectBy.equals(PrinterSelectMode.By_Bonjour.toString())) {
            return PrinterSelectMode.By_Bonjour;
        }
        if (printerSelectBy.equals(PrinterSelectMode.By_BonjourP2p.toString())) {
            return PrinterSelectMode.By_BonjourP2p;
        }
        if (printerSelectBy.equals(PrinterSelectMode.By_IPAddress.toString())) {
            return PrinterSelectMode.By_IPAddress;
        }
        if (printerSelectBy.equals(PrinterSelectMode.By_NFC_direct.toString())) {
            return PrinterSelectMode.By_NFC_direct;
        }
        if (printerSelectBy.equals(PrinterSelectMode.By_NFC_infra.toString())) {
            return PrinterSelectMode.By_NFC_infra;
        }
        if (printerSelectBy.equals(PrinterSelectMode.By_History.toString())) {
            return PrinterSelectMode.By_History;
        }
        return defaultSelectBy;
    }

    /**
     * Every branch of the chain maps a mode to itself, so the stored text is selectBy.toString()
     * for every constant. selectBy must be non-null because equals is called on it.
     */
    public static void saveSelectBy(PrinterSelectMode selectBy, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_SELECTBY_KEY, (selectBy.equals(PrinterSelectMode.By_IPAddress) ? PrinterSelectMode.By_IPAddress : selectBy.equals(PrinterSelectMode.By_Bonjour) ? PrinterSelectMode.By_Bonjour : selectBy.equals(PrinterSelectMode.By_BonjourP2p) ? PrinterSelectMode.By_BonjourP2p : selectBy.equals(PrinterSelectMode.By_NFC_direct) ? PrinterSelectMode.By_NFC_direct : selectBy.equals(PrinterSelectMode.By_NFC_infra) ? PrinterSelectMode.By_NFC_infra : selectBy.equals(PrinterSelectMode.By_History) ? PrinterSelectMode.By_History : PrinterSelectMode.No_Select).toString());
        editPrinterPref.commit();
    }

    /**
     * Uses the same mode switch as resolveDefaultAddress, but the IP case includes the port and
     * nothing is written back. For example, host "hostA" on port 515 gives "hostA (515)".
     */
    public static String getPrinterAddress(Context context) {
        String ipWithPort = "";
        switch (getSelectBy(context)) {
            case By_IPAddress:
                ipWithPort = getIpWithPort(context);
                break;
            case By_BonjourP2p:
            case By_Bonjour:
                ipWithPort = getBonjourName(context);
                break;
            case By_NFC_direct:
            case By_NFC_infra:
                ipWithPort = getBestAddress(context);
                break;
        }
        return ipWithPort;
    }

    /**
     * Stores a PrinterAddress under a key given by the caller, and loadTriState reads it back.
     */
    public static void saveTriState(PrinterAddress selectBy, String key, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(key, selectBy.toString());
        editPrinterPref.commit();
    }

    public static String getQueue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_QUEUE_KEY, "");
    }

    /**
     * Returns 0 when the port text does not parse as an int.
     */
    public static int getPortNumber(Context context) {
        try {
            return Integer.parseInt(getPortString(context));
        } catch (Throwable th) {
            return 0;
        }
    }

    public static String getPortString(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // If the stored protocol int is anything other than 1, the result is always "515". With
        // protocol 1, which is also the default when unset, the result is the stored port string,
        // defaulting to "515".
        return pref.getInt(PRINTER_PROTOCOL_KEY, 1) != 1 ? Integer.toString(515) : pref.getString(PRINTER_PORT_KEY, Integer.toString(515));
    }

    public static String getProductName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_PRODUCT_KEY, "");
    }

    public static void saveProductName(String productName, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_PRODUCT_KEY, productName);
        editPrinterPref.commit();
    }

    /**
     * An empty stored name triggers resolveDefaultAddress, which may save a derived name, so this
     * getter can write preferences.
     */
    public static String getPrinterName(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_NAME_KEY, "");
        return value.isEmpty() ? resolveDefaultAddress(context) : value;
    }

    public static void savePrinterName(String printerName, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // An empty printerName is replaced by the stored product name, which may itself be empty.
        // printerName must be non-null.
        editPrinterPref.putString(PRINTER_NAME_KEY, printerName.isEmpty() ? getProductName(context) : printerName);
        editPrinterPref.commit();
    }

    /**
     * Spreads one PrinterInfo across many keys through four helpers. Each helper commits on its
     * own, so the writes are not applied as one atomic update.
     */
    public static void savePrinterInfo(PrinterInfo printerInfo, Context context) {
        savePrinter(context, printerInfo.connectionMethod, printerInfo.name, String.valueOf(printerInfo.port), 1, printerInfo.host, printerInfo.location, printerInfo.model, printerInfo.id);
        saveBonjourNames(printerInfo.ssid, printerInfo.serial, context);
        saveDirectFlags(printerInfo.primaryAddress, printerInfo.secondaryAddress, context);
        // The long timestamp is boxed into a Long to match the saveLastUsageDate parameter.
        saveLastUsageDate(Long.valueOf(printerInfo.lastUsed), context);
    }

    /**
     * The product name is saved before the printer name because savePrinterName falls back to the
     * stored product name when the given name is empty.
     */
    public static void savePrinter(Context context, PrinterSelectMode selectBy, String ipaddress, String port, int protocol, String queue, String productName, String sysOid, String printerName) {
        saveSelectBy(selectBy, context);
        saveIpAndPort(ipaddress, port, context);
        saveProtocolAndQueue(1, queue, context);
        saveProductName(productName, context);
        savePrinterName(printerName, context);
        saveSysOid(sysOid, context);
    }

    /**
     * Returns null when no printer name is stored and none can be derived from the mode.
     */
    public static PrinterInfo loadPrinterInfo(Context context) {
        // This call may save a derived name, which the second getPrinterName call below then reads
        // directly.
        if (getPrinterName(context).isEmpty()) {
            return null;
        }
        return new PrinterInfo(getIpAddress(context), getPortNumber(context), getQueue(context), getProductName(context), getPrinterName(context), getSysOid(context), getPdfDirect(context), getXdwDirect(context), getSelectBy(context), getBonjourName(context), getBonjourFqdn(context), getLastUsageDate(context));
    }

    /**
     * Delegates the check of the stored product name to DeviceManager.containsKnownModel.
     */
    public static boolean isProductNameValid(Context context) {
        return DeviceManager.containsKnownModel(getProductName(context));
    }

    /**
     * Records the current wall-clock time in milliseconds since the epoch.
     */
    public static void updateLastUsageDate(Context context) {
        saveLastUsageDate(Long.valueOf(System.currentTimeMillis()), context);
    }

    public static void saveStatus(PrinterStatus printerStatus, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_TYPE_MEMO_KEY, printerStatus.toString());
        editPrinterPref.commit();
    }

    public static PrinterStatus getPrinterStatus(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_TYPE_MEMO_KEY, "Undefined");
        // Text that matches none of NotFound, Undefined, NotSelected or Ready is read as
        // Undefined, and so is a missing key.
        return value.equals(PrinterStatus.NotFound.toString()) ? PrinterStatus.NotFound : value.equals(PrinterStatus.Undefined.toString()) ? PrinterStatus.Undefined : value.equals(PrinterStatus.NotSelected.toString()) ? PrinterStatus.NotSelected : value.equals(PrinterStatus.Ready.toString()) ? PrinterStatus.Ready : PrinterStatus.Undefined;
    }

    public static void saveLastUsageDate(Long lastUsageDate, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putLong(PRINTER_LAST_USAGE_DATE, lastUsageDate);
        editPrinterPref.commit();
    }

    public static long getLastUsageDate(Context context) {
        // Returns 0 when no usage date has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PRINTER_LAST_USAGE_DATE, 0);
    }

    /**
     * Protocol and queue go into one editor and are committed together.
     */
    public static void saveProtocolAndQueue(int protocol, String queue, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putInt(PRINTER_PROTOCOL_KEY, protocol);
        editPrinterPref.putString(PRINTER_QUEUE_KEY, queue);
        editPrinterPref.commit();
    }

    public static String getIpAddress(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_IPADDRESS_KEY, "");
    }

    /**
     * Address and port are committed together, so they are never saved half-updated by this call.
     */
    public static void saveIpAndPort(String ipAddress, String port, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_IPADDRESS_KEY, ipAddress);
        editPrinterPref.putString(PRINTER_PORT_KEY, port);
        editPrinterPref.commit();
    }

    public static String getIpWithPort(Context context) {
        // Returns an empty string when no IP address is stored. Otherwise it returns the address
        // followed by the parsed port in parentheses, and a port that does not parse shows as 0.
        return getIpAddress(context).length() > 0 ? getIpAddress(context) + " (" + Integer.toString(getPortNumber(context)) + ")" : "";
    }

    /**
     * Tries the product name, then the Bonjour name, then the IP with port, and the first
     * non-empty value wins. The result is empty only when all three are empty.
     */
    public static String getBestAddress(Context context) {
        String address = getProductName(context);
        if (address.equals("")) {
            address = getBonjourName(context);
            if (address.equals("")) {
                return getIpWithPort(context);
            }
            return address;
        }
        return address;
    }

    public static PrinterAddress getPdfDirect(Context context) {
        return loadTriState("printer_pdf_direct", context);
    }

    public static PrinterAddress getXdwDirect(Context context) {
        return loadTriState("printer_xdw_direct", context);
    }

    /**
     * Writes the same two keys that getPdfDirect and getXdwDirect read.
     */
    public static void saveDirectFlags(PrinterAddress pdfDirect, PrinterAddress xdwDirect, Context context) {
        saveTriState(pdfDirect, "printer_pdf_direct", context);
        saveTriState(xdwDirect, "printer_xdw_direct", context);
    }

    public static String getSysOid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_SYS_OID_KEY, "");
    }

    public static void saveSysOid(String sysOid, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_SYS_OID_KEY, sysOid);
        editPrinterPref.commit();
    }

    /**
     * Maps the stored text back to True or False. Any other text, including a missing key, gives
     * Unknown.
     */
    private static PrinterAddress loadTriState(String key, Context context) {
        String printerAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        return printerAddress.equals(PrinterAddress.True.toString()) ? PrinterAddress.True : printerAddress.equals(PrinterAddress.False.toString()) ? PrinterAddress.False : PrinterAddress.Unknown;
    }

    public static String getBonjourName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_BONJOUR_KEY, "");
    }

    public static String getBonjourFqdn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_BONJOUR_FQDN, "");
    }

    public static void saveBonjourName(String bonjourname, Context context) {
        saveBonjourOnly(bonjourname, context);
    }

    /**
     * This writes the same Bonjour key as saveBonjourName, so whichever is called last wins.
     */
    public static void saveBonjourLabel(String label, Context context) {
        saveBonjourOnly(label, context);
    }

    /**
     * The Bonjour name and the FQDN are saved as two separate commits.
     */
    public static void saveBonjourNames(String bonjourString, String fqdnString, Context context) {
        saveBonjourOnly(bonjourString, context);
        saveBonjourFqdn(fqdnString, context);
    }

    private static void saveBonjourOnly(String bonjourName, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_BONJOUR_KEY, bonjourName);
        editPrinterPref.commit();
    }

    private static void saveBonjourFqdn(String fqdn, Context context) {
        SharedPreferences.Editor editPrinterPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editPrinterPref.putString(PRINTER_BONJOUR_FQDN, fqdn);
        editPrinterPref.commit();
    }
}
