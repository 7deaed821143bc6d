/*
 * Defines the string codes that identify error conditions: printer search and connection,
 * printing, scanning, card scanning, storage, server replies, Wi-Fi, and NFC touch actions. Every
 * member is a public static final String, and the private constructor means the class is only a
 * namespace for these values.
 */
package com.obvovan.mfc.brprint.generic;

public class BrErrorCode {
    /**
     * Private so that no instance can be made; use the constants directly through the class name.
     */
    private BrErrorCode() {}

    /**
     * The search and connection codes come first; the print failure code after them is a lowercase
     * phrase with spaces, so any comparison against it must match that exact text.
     */
    public static final String ERR_SEARCHNOTFOUND = "SEARCHNOTFOUND";					//実機プリンタが見つからないエラー
    public static final String ERR_SEARCHCANNOTCONNECT = "SEARCHCANNOTCONNECT";		//接続不可のエラー
    public static final String ERR_PRINTCANNOTBEWRITTEN = "printer data cannot be written";//印刷できないエラー

    /**
     * The value contains no underscores even though the constant name does, so the names and the
     * values do not follow the same spelling pattern.
     */
    public static final String ERR_PRINT_PAGE_NOT_SELECTED = "PRINTPAGENOTSELECTED";	// 印刷エラー：ページが未選択

    /**
     * This sits apart from the general scan group below; the NFC group further down has its own
     * separate scan code, ERR_NFC_SCAN_SFL.
     */
    public static final String ERR_SCAN_SFL = "SCANSFL";

    /**
     * These are the general scan failures; each value is the constant name with the leading ERR_
     * removed.
     */
    public static final String ERR_SCANERROR = "SCANERROR";
    public static final String ERR_SCANNODOC = "SCANNODOC";
    public static final String ERR_SCANOPENERROR = "SCANOPENERROR";
    public static final String ERR_SCANTIMEOUT = "SCANTIMEOUT";
    public static final String ERR_SCANDOCJAM = "SCANDOCJAM";
    public static final String ERR_SCANOUTTRAY = "SCANOUTTRAY";
    public static final String ERR_SCANADFCVROPEN = "SCANADFCVROPEN";
    public static final String ERR_SCANCVROPEN = "SCANCVROPEN";
    public static final String ERR_SCANDEVBUSY = "SCANDEVBUSY";
    public static final String ERR_SCANDEVMEMFUL = "SCANDEVMEMFUL";
    public static final String ERR_SCANDUPLEXSIZEERROR = "SCANDUPLEXSIZEERROR";
    public static final String ERR_SCANERROR_OUTTRAY = "SCANERROR_OUTTRAY";
    public static final String ERR_SCANOME = "SCANOME";

    /**
     * The name repeats SCAN, but the value does not; code that compares results must use the
     * constant, not a string built from the name.
     */
    public static final String ERR_SCANSCANSOMEPAPERFEEDERROR = "SCANSOMEPAPERFEED"; // 複数枚吸い込まれる可能性あり

    public static final String ERR_FILE_NOSTORAGE = "NOSTORAGE";

    /**
     * These are the server-side codes; some values differ in spelling from their constant names,
     * so always refer to them through the constants.
     */
    public static final String ERR_SVR_CANNOTCONNMECT = "SVRCANNOTCONNECT";
    public static final String ERR_SVR_SERVERDOWN = "SVRSERVERDOWN";
    public static final String ERR_SVR_OPENERROR = "SVROPENERROR";
    public static final String ERR_SVR_OUTOFMAX = "SVROUTOFMAXERROR";
    public static final String ERR_SVR_OUTOFPAGE = "SVROUTOFPAGEERROR";
    public static final String ERR_SVR_OUTOFSIZE = "SVROUTOSIZEFERROR";
    public static final String ERR_SVR_INTERNAL_ERROR = "SVRINTERNALERR";
    public static final String ERR_SVR_UNSUPPORTFORMAT = "SVRUNSUPPORTFORMAT";

    public static final String ERR_WIFI_NOTAVAILABLE = "WIFINOTAVAILABLE";
    public static final String ERR_PDFSVFLED="PDFSVFLED";


    /**
     * These are the card-scanning codes; the two cover-open variants are told apart only by the
     * trailing digit.
     */
    public static final String ERR_SCAN_INCARD = "SCANINCARD";
    public static final String ERR_SCAN_NOCARD = "SCANNOCARD";
    public static final String ERR_SCAN_CARDJAM = "SCANCARDJAM";
    public static final String ERR_SCAN_CARDCVROPEN1 = "SCANCARDCVROPEN1";
    public static final String ERR_SCAN_CARDCVROPEN2 = "SCANCARDCVROPEN2";

    /**
     * Open and close each come as a pair: a plain code and a START code.
     */
    public static final String ERR_SCAN_CARD_TRAY_OPEN = "SCANCARDTRAYOPEN";
    public static final String ERR_SCAN_CARD_TRAY_OPEN_START = "SCANCARDTRAYOPENSTART";
    public static final String ERR_SCAN_CARD_TRAY_CLOSE = "SCANCARDTRAYCLOSE";
    public static final String ERR_SCAN_CARD_TRAY_CLOSE_START = "SCANCARDTRAYCLOSESTART";
    /**
     * This card-from-ADF code is tied to the one device model written into its name.
     */
    public static final String ERR_SCAN_CARD_FROM_ADF_BY_MFCJ4910CDW = "SCANCARDADFBYMFCJ4910CDW";

    /**
     * These are the NFC touch codes for finding the network and for setting up a direct Wi-Fi link
     * as group owner or as client.
     */
    public static final String ERR_NFC_NO_FIND_IP = "NFCNOFINDIP";
    public static final String ERR_NFC_NO_FIND_SSID = "NFCNOFINDSSID";
    public static final String ERR_NFC_WIDI_CREATING_GO = "NFCWIDICREATINGGO";
    public static final String ERR_NFC_WIDI_CONNECTING = "NFCWIDICONNECTING";
    public static final String ERR_NFC_WIDI_CONNECTING_AS_CLIENT = "NFCWIDICONNECTINGASCLIENT";
    public static final String ERR_NFC_PRINT_MFC_ERROR = "NFCPRINTMFCERROR";
    public static final String ERR_NFC_PRINT_MEMORY_SECURITY = "NFCPRINTMEMORYSECURITY";
    public static final String ERR_NFC_PRINT_SFL = "NFCPRINTSFL";
    public static final String ERR_NFC_PRINT_SFL_COPY_MAX = "NFCPRINTSFLCOPYMAX";

    /**
     * These are the NFC scan codes, kept separate from the NFC print codes above them.
     */
    public static final String ERR_NFC_SCAN_SFL = "NFCSCANSFL";
    public static final String ERR_NFC_SCAN_MEMORY_SECURITY = "NFCSCANMEMORYSECURITY";
    public static final String ERR_NFC_SCAN_OPEN_TOP = "NFCSCANOPENTOP";
    public static final String ERR_NFC_SCAN_OPEN_ADF = "NFCSCANOPENADF";
    public static final String ERR_NFC_SCAN_RESOURCE = "NFCSCANRESOURCE"; //積載してない

    public static final String ERR_NFC_TOUCH_ERROR_UNSUPPORTED_ACTIVITY = "NFCTOUCHERRORUNSUPPORTEDACTIVITY";

    public static final String ERR_NFC_SETTING_ERROR = "NFCSETTINGERROR";

    /**
     * These are further NFC direct Wi-Fi failures: WLAN busy, bad IP, group-owner error, failure
     * to read or write settings, network, connection limit, and ad hoc mode.
     */
    public static final String ERR_NFC_WIDI_WLAN_BUSY = "NFCWIDIWLAN_BUSY";
    public static final String ERR_NFC_WIDI_INVALID_WIFI_IP = "NFCWIDIINVALIDWIFIIP";
    public static final String ERR_NFC_WIDI_GO_ERROR = "NFCWIDIGOERROR";
    public static final String ERR_NFC_WIDI_FAIL_TO_READ_SETTING = "NFCWIDIFAILTOREADSETTING";
    public static final String ERR_NFC_WIDI_FAIL_TO_WRITE_SETTING = "NFCWIDIFAILTOWRITESETTING";
    public static final String ERR_NFC_WIDI_NETWORK = "NFCWIDINETWORK";
    public static final String ERR_NFC_WIDI_CONNECTION_MAX = "NFCWIDICONNECTIONMAX";
    public static final String ERR_NFC_WIDI_ADHOC_MODE = "NFCWIDIADHOCMODE";
}
