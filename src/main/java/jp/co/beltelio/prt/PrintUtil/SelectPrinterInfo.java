/*
 * Stores and reads the selected printer's settings in the app's default SharedPreferences through
 * static helpers, so any Context can reach them without an instance. Enum values are saved by
 * their names and read back by string comparison. When the stored text is missing or unrecognised,
 * reads fall back to No_Select or Unknown. Text getters return an empty string when nothing is
 * saved, and the port getter derives its value from the saved protocol. savePrinterInfo writes the
 * full record in one call, and because each save helper commits on its own, that record goes
 * through five separate commits.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.beltelio.printlib.ePrintLanguageType;

public class SelectPrinterInfo extends PreferenceActivity{

    /** ロガーの名前 */
	private static String TAG = "PrintUtil.MyPreferenceModel";
	// Key
	public static final String KEY_PRINTER_SELECTBY = "printer_selectby";
	/**
	 * These are stored preference names. Renaming any key leaves values saved under the old name
	 * unread, so the getters fall back to their defaults.
	 */
	public static final String KEY_PRINTER_BONJOUR = "printer_bonjour";
	public static final String KEY_PRINTER_IP_ADDRESS = "printer_ip_address";
	public static final String KEY_PRINTER_PORT_NO = "printer_port_no";
	public static final String KEY_PRINTER_PROTOCOL = "printer_protocol";
	public static final String KEY_PRINTER_QUEUE = "printer_queue";
	public static final String KEY_PRINTER_PRODUCT_NAME = "printer_product_name";
	public static final String KEY_PRINTER_XDW_DIRECT_SUPPORTED = "printer_xdw_direct";
	public static final String KEY_PRINTER_PDF_DIRECT_SUPPORTED = "printer_pdf_direct";
	public static final String KEY_PRINTER_SYS_OID = "printer_sys_oid";
	// Default Value
	private static Printer_SelectBy DEFAULT_KEY_PRINTER_SELECTBY = Printer_SelectBy.No_Select;
	/**
	 * Protocol code for LPR, and also the protocol assumed by getPrinterPortNoString when none is
	 * saved.
	 */
	public static final int PROTOCOL_SELECT_NUM_LPR = 1;
	/**
	 * Standard LPR port number, used as the fallback port string.
	 */
	public static final int PORT_NO_LPR_DEFAULT = 515;

	/**
	 * The names returned by toString() are what is stored under KEY_PRINTER_SELECTBY, so renaming
	 * a constant stops saved values from matching.
	 */
	public enum Printer_SelectBy  {
	    No_Select,
	    By_Bonjour,
		By_IPAddress,
		By_NFC
	}

	/**
	 * Three-state flag for direct printing support; Unknown is what the getters return when no
	 * matching value is stored.
	 */
	public enum Direct_Print_Supported{
		Unknown,
		True,
		False
	}

	/** どの方法で選択したかを取得 */
	public static Printer_SelectBy getPrefsPrinterSelectBy(Context context){
		// Stays No_Select when the key is missing or its text matches none of the four constant
		// names, for example a value saved under a since-renamed constant.
		Printer_SelectBy prefsPrinterSelectBy = DEFAULT_KEY_PRINTER_SELECTBY;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String vSelectBy = pref.getString(KEY_PRINTER_SELECTBY, "");

		if(vSelectBy.equals(Printer_SelectBy.No_Select.toString()))
		{
			prefsPrinterSelectBy = Printer_SelectBy.No_Select;
		}else if (vSelectBy.equals(Printer_SelectBy.By_Bonjour.toString()))
		{
			prefsPrinterSelectBy = Printer_SelectBy.By_Bonjour;
		}else if (vSelectBy.equals(Printer_SelectBy.By_IPAddress.toString()))
		{
			prefsPrinterSelectBy = Printer_SelectBy.By_IPAddress;
		}else if (vSelectBy.equals(Printer_SelectBy.By_NFC.toString()))
		{
			prefsPrinterSelectBy = Printer_SelectBy.By_NFC;
		}

		return prefsPrinterSelectBy;
	}

	/**
	 * Bonjourのプリンタ名を取得
	 */
	public static String getPrinterBonjour(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no name has been saved.
		String printerName = pref.getString(KEY_PRINTER_BONJOUR, "");

		return printerName;
	}

	/**
	 * IPアドレス取得
	 */
	public static String getPrinterIPAddress(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String ipAddress = pref.getString(KEY_PRINTER_IP_ADDRESS, "");
		return ipAddress;
	}

	/**
	 * ポート番号取得
	 */
	public static int getPrinterPortNo(Context context){
		String vPortNo = getPrinterPortNoString(context);
		int portNo = 0;
		// Any parse failure, such as an empty or non-numeric stored value like "abc", leaves the
		// port at 0 instead of throwing.
		try{
			portNo =Integer.parseInt(vPortNo);
		}catch (Throwable e) {
		}
		return portNo;
	}

	/**
	 * ポート番号文字列取得
	 */
	public static String getPrinterPortNoString(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int protocolSelectedNum = pref.getInt(KEY_PRINTER_PROTOCOL, PROTOCOL_SELECT_NUM_LPR);
		String vPortNo;
		// With a protocol other than LPR, the saved port is ignored. For example, protocol 2 with
		// "9100" saved returns "515". With LPR, or with no protocol saved, the saved port string
		// is returned, or "515" if none exists.
		if(protocolSelectedNum != PROTOCOL_SELECT_NUM_LPR){
			vPortNo = Integer.toString(PORT_NO_LPR_DEFAULT);
		}else{
			vPortNo = pref.getString(KEY_PRINTER_PORT_NO, Integer.toString(PORT_NO_LPR_DEFAULT));
		}
		return vPortNo;
	}

	public static String getPrinterProductNameString(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String vPrinterProductName = pref.getString(KEY_PRINTER_PRODUCT_NAME, "");
		return vPrinterProductName;
	}

	/**
	 * QUEUE取得
	 */
	public static String getPrinterQueue(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String vQueue = pref.getString(KEY_PRINTER_QUEUE, "");
		return vQueue;
	}

	/**
	 * どれを選択したかを保存
	 */
	public static void saveSelectedBy(Printer_SelectBy selectBy, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Any value other than the three listed, including No_Select itself, is stored as
		// No_Select.
		if (selectBy.equals(Printer_SelectBy.By_IPAddress)){
			prefEditor.putString(KEY_PRINTER_SELECTBY, Printer_SelectBy.By_IPAddress.toString());
		}else if (selectBy.equals(Printer_SelectBy.By_Bonjour)){
			prefEditor.putString(KEY_PRINTER_SELECTBY, Printer_SelectBy.By_Bonjour.toString());
		}else if (selectBy.equals(Printer_SelectBy.By_NFC)){
			prefEditor.putString(KEY_PRINTER_SELECTBY, Printer_SelectBy.By_NFC.toString());
		}else{
			prefEditor.putString(KEY_PRINTER_SELECTBY, Printer_SelectBy.No_Select.toString());
		}
		// commit writes to storage synchronously before returning, so a following read sees the
		// new value.
		prefEditor.commit();
	}

	/**
	 * IPアドレス、ポート番号保存
	 */
	public static void saveIPAddressAndPortNo(String address, String portNo,  Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putString(KEY_PRINTER_IP_ADDRESS, address);
		prefEditor.putString(KEY_PRINTER_PORT_NO, portNo);
		prefEditor.commit();
	}

	/**
	 * プロトコル、QUEUE保存
	 */
	public static void saveProtocolAndQueue(int protocolSelectedNum, String queueValue, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putInt(KEY_PRINTER_PROTOCOL, protocolSelectedNum);
		prefEditor.putString(KEY_PRINTER_QUEUE, queueValue);
		prefEditor.commit();
	}

	public static void saveProductNameString(String value, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putString(KEY_PRINTER_PRODUCT_NAME, value);
		prefEditor.commit();
	}

	/**
	 * Bonjourのプリンタ名を保存
	 */
	public static void savePrinterBonjour(String bonjourPrinterName, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putString(KEY_PRINTER_BONJOUR, bonjourPrinterName);
		prefEditor.commit();
	}

	public static boolean isKarinModel(Context context) {
		String vPrinterProductName = SelectPrinterInfo.getPrinterProductNameString(context);
		// Decides by the print language type that DeviceManager maps the saved product name to; it
		// is true only for the HBPL types tested here.
		ePrintLanguageType pdl = DeviceManager.getPrintLanguageType(vPrinterProductName);

		return (pdl.equals(ePrintLanguageType.HBPL_SFP)||pdl.equals(ePrintLanguageType.HBPL_AIO)||pdl.equals(ePrintLanguageType.HBPL_SFP));
	}

	public static boolean isFtpScanModel(Context context) {
		String vPrinterProductName = SelectPrinterInfo.getPrinterProductNameString(context);
		// True when DeviceManager recognises the saved product name as a known model.
		return DeviceManager.containsKnownModel(vPrinterProductName);
	}

	/**
	 * プリンタ情報を保存
	 */
	public static void savePrinterInfo(Context context, Printer_SelectBy selectBy, String ipAddress, String port, int protocolNum, String queue, String modelName, String sysOid){
		saveSelectedBy(selectBy, context);
		saveIPAddressAndPortNo(ipAddress, port, context);
		// The protocol written here is always LPR, which makes getPrinterPortNoString return the
		// port saved just above.
		saveProtocolAndQueue(SelectPrinterInfo.PROTOCOL_SELECT_NUM_LPR, queue, context);
		saveProductNameString(modelName, context);
		saveSysOid(sysOid, context);
	}

	/**
	 * PDFダイレクト印刷可能か保存
	 */
	public static void savePdfDirectSupported(Direct_Print_Supported direct, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Any value other than True or False is stored as Unknown.
		if(direct.equals(Direct_Print_Supported.True)){
			prefEditor.putString(KEY_PRINTER_PDF_DIRECT_SUPPORTED, Direct_Print_Supported.True.toString());
		}else if(direct.equals(Direct_Print_Supported.False)){
			prefEditor.putString(KEY_PRINTER_PDF_DIRECT_SUPPORTED, Direct_Print_Supported.False.toString());
		}else{
			prefEditor.putString(KEY_PRINTER_PDF_DIRECT_SUPPORTED, Direct_Print_Supported.Unknown.toString());
		}
		prefEditor.commit();
	}

	/**
	 * PDFダイレクト印刷可能取得
	 */
	public static Direct_Print_Supported getPdfDirectSupported(Context context){
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		String vsupported = prefs.getString(KEY_PRINTER_PDF_DIRECT_SUPPORTED, "");
		// A missing key, or text matching neither True nor False, yields Unknown.
		Direct_Print_Supported ret = Direct_Print_Supported.Unknown;
		if(vsupported.equals(Direct_Print_Supported.True.toString()))
		{
			ret = Direct_Print_Supported.True;
		}else if(vsupported.equals(Direct_Print_Supported.False.toString()))
		{
			ret = Direct_Print_Supported.False;
		}
		return ret;
	}

	/**
	 * XDWダイレクト印刷可能か保存
	 */
	public static void saveXdwDirectSupported(Direct_Print_Supported direct, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Same encoding as savePdfDirectSupported, but under the XDW key, so the two flags are
		// independent.
		if(direct.equals(Direct_Print_Supported.True)){
			prefEditor.putString(KEY_PRINTER_XDW_DIRECT_SUPPORTED, Direct_Print_Supported.True.toString());
		}else if(direct.equals(Direct_Print_Supported.False)){
			prefEditor.putString(KEY_PRINTER_XDW_DIRECT_SUPPORTED, Direct_Print_Supported.False.toString());
		}else{
			prefEditor.putString(KEY_PRINTER_XDW_DIRECT_SUPPORTED, Direct_Print_Supported.Unknown.toString());
		}
		prefEditor.commit();
	}

	/**
	 * XDWダイレクト印刷可能か取得
	 */
	public static Direct_Print_Supported getXdwDirectSupported(Context context){
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		String vsupported = prefs.getString(KEY_PRINTER_XDW_DIRECT_SUPPORTED, "");
		// Same decoding as getPdfDirectSupported, under the XDW key.
		Direct_Print_Supported ret = Direct_Print_Supported.Unknown;
		if(vsupported.equals(Direct_Print_Supported.True.toString()))
		{
			ret = Direct_Print_Supported.True;
		}else if(vsupported.equals(Direct_Print_Supported.False.toString()))
		{
			ret = Direct_Print_Supported.False;
		}
		return ret;
	}

	/**
	 * sysOID保存
	 */
	public static void saveSysOid(String sysOid, Context context){
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putString(KEY_PRINTER_SYS_OID, sysOid);
		prefEditor.commit();
	}

	/**
	 * sysOID取得
	 */
	public static String getSysOid(Context context) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no sysOID has been saved, for example before
		// savePrinterInfo has run.
		String sysOid = prefs.getString(KEY_PRINTER_SYS_OID, "");
		return sysOid;
	}

}
