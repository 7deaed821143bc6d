/*
 * Holds the capability profile and network identity of one discovered printer or scanner, and
 * moves it between four forms: Android SharedPreferences, a Parcel, a DevSet of varbinds, and
 * another instance. setDevSet fills the fields from a discovery DevSet, and getDevSet turns them
 * back into varbinds. store writes the fields under fixed string keys, flattening the GCP lists to
 * slash-separated text, and load reads them back. When the requested file holds no model name of
 * any kind, load searches every file in BrEnvironment.SharedPref_Print instead. writeToParcel and
 * the Parcel constructor must agree field for field. sourceType links load to the no-argument
 * store, so load has to run before that overload.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.finddevice.AsnInteger;
import com.obvovan.mfc.brprint.finddevice.AsnOctets;
import com.obvovan.mfc.brprint.finddevice.DevSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mutable value object that every plain getter and setter reads or writes directly. The logic that
 * matters sits in load, store, setDevSet, getDevSet and the Parcel pair. No method is
 * synchronized, so a caller sharing one instance across threads must guard it.
 */
public class PrinterConnectInfo implements Parcelable, BrEnvironment {
	/**
	 * Parcelable entry point. The raw Creator type delegates to PrinterConnectInfoCreator, which
	 * calls the Parcel constructor below.
	 */
	public static final Creator CREATOR = new PrinterConnectInfoCreator();
	/**
	 * Key names for each persisted field. store and load spell the same literals out directly
	 * instead of reading these constants. Renaming a key therefore means changing the literal in
	 * both methods, and doing so stops values already saved on a device from being read back.
	 */
	private final String KeyModelName = "KeyModelName";
	private final String KeyNodeName = "KeyNodeName";
	private final String KeyIPAddr = "KeyIPAddr";
	private final String KeyLocation = "KeyLocation";
	private final String KeyHasPS = "KeyHasPS";
	private final String KeyHasScanner = "KeyHasScanner";
	private final String Key_ISONLY_SCANNERMODEL = "KeyisOnlyScannerModel";
	private final String KeyPrinterModelType = "KeyPrinterModelType";
	private final String Key_MULTIFEEDERRORSUPPORT = "KeyHasMultiFeedErrorSupport";
	private final String Key_AUTODOCUMENTSCAN = "KeyHasAutoDocumentScan";
	private final String Key_SCANDUPLEX = "KeyHasScanDuplex";
	private final String KeyIsColor = "KeyIsColor";
	private final String KeyHasDuplex = "KeyHasDuplex";
	private final String KeyHasPCL = "KeyHasPCL";
	private final String KeyHasPDL = "KeyHasPDL";
	private final String KeyHasPDLInk = "KeyHasPDLInk";
	private final String KeyHasPDLLaser = "KeyHasPDLLaser";
	private final String KeyIsRotate = "KeyIsRotate";
	private final String KeyIsPDLA3 = "KeyIsPDLA3";
	private final String KeyIsPDLB4 = "KeyIsPDLB4";
	private final String KeyIsPDLLedger = "KeyIsPDLLedger";
	private final String KeyIsPDLLegal = "KeyIsPDLLegal";
	private final String KeyHasES = "KeyHasES";
	private final String KeyHasNfc = "KeyHasNfc";
	private final String KeyESModelName = "KeyESModelName";
	private final String KeyESMac = "KeyESMac";
	private final String KeyESPrinterModel = "KeyESPrinterModel";
	private final String KeyScanAdfSxWidthMax = "KeyScanAdfSxWidthMax";
	private final String KeyScanAdfSxHeightMax = "KeyScanAdfSxHeightMax";
	private final String KeyScanAdfDxWidthMax = "KeyScanAdfDxWidthMax";
	private final String KeyScanAdfDxHeightMax = "KeyScanAdfDxHeightMax";
	private final String KeyIsScanSkewAdjustSupported = "KeyIsScanSkewAdjustSupported";
	private final String KeyScanAdfSxWidthMin = "KeyScanAdfSxWidthMin";
	private final String KeyScanAdfSxHeightMin = "KeyScanAdfSxHeightMin";
	private final String KeyScanAdfDxWidthMin = "KeyScanAdfDxWidthMin";
	private final String KeyScanAdfDxHeightMin = "KeyScanAdfDxHeightMin";
	private final String KeyIsCornerScanSupported = "KeyIsCornerScanSupported";
	private final String KeyPhoenixSupported = "KeyPhoenixSupported";
	private final String KeyPhoenixEnable = "KeyPhoenixEnable";
	private final String KeyPhoenixVersion = "KeyPhoenixVersion";
	private final String KeyGCPModelName = "KeyGCPModelName";
	private final String KeyGCPModelId = "KeyGCPModelId";
	private final String KeyGCPPaperSizeSupportArray = "KeyGCPPaperSizeSupportArray";
	private final String KeyGCPColorSupportArray = "KeyGCPColorSupportArray";
	private final String KeyGCPDuplxSupportArray = "KeyGCPDuplxSupportArray";
	private final String KeyGCPBorderSupportArray = "KeyGCPBorderSupportArray";
	private final String KeyGCPMediaSupportArray = "KeyGCPMediaSupportArray";
	private final String KeyGCPSupportContentType = "KeyGCPSupportContentType";
	private final String KeyGCPCapsFormat = "KeyGCPCapsFormat";
	private final String KeyHasGCP = "KeyHasGCP";
	private final String KeyHasGCPCopies = "KeyHasGCPCopies";
	private final String KeyHasGCPPaperSize = "KeyHasGCPPaperSize";
	private final String KeyGCPFeedModeSupportArray = "KeyGCPFeedModeSupportArray";
	private final String KeyGCPDensitySupportArray = "KeyGCPDensitySupportArray";
	private final String KeyGCPFormalSupportedModel = "KeyGCPFormalSupportedModel";
	private final String KeyWifiDirectConnection = "KeyWifiDirectConnection";
	private final String KeyWifiDirectDeviceName = "KeyWifiDirectDeviceName";
	private final String KeyManualIPAddressInput = "KeyManualIPAddressInput";
	private final String KeyLanMacAddress = "KeyLanMacAddress";
	private final String KeyWLanMacAddress = "KeyWLanMacAddress";
	private final String KeyWidiMacAddress = "KeyWidiMacAddress";
	private final String KeySerialNo = "KeySerialNo";
	/**
	 * Wi-Fi Direct and MAC identity fields start empty. getWifiDirectDeviceAddress derives a peer
	 * address from widiMac, and hasWifiDirectConnectionInfo looks only at wifiDirectDeviceName.
	 */
	protected boolean wifiDirectConnection = false;
	protected String wifiDirectDeviceName = "";
	protected String lanMac = "";
	protected String wlanMac = "";
	protected String widiMac = "";
	protected boolean manualIPAddressInput = false;
	protected String serialNo = "";
	/**
	 * GCP selections. The two flags mark optional support, and each int holds the option currently
	 * chosen for one setting. store never writes the int selections and writeToParcel never sends
	 * them, so they live only on the instance that was given them.
	 */
	private boolean hasGCPCopies;
	private boolean hasGCPPaperSize;
	private int gcpPaperSize;
	private int gcpColor;
	private int gcpDuplx;
	private int gcpBorder;
	private int gcpMedia;
	private int gcpCopies;
	private int gcpDensity;
	private int gcpJobPaper;
	/**
	 * Index into BrEnvironment.SharedPref_Print that the no-argument store writes to. Both
	 * constructors set it to -1, and only load assigns it from refType.
	 */
	private int sourceType;
	/**
	 * Starting value of every GCP int selection in the no-argument constructor. The Parcel
	 * constructor leaves those selections at Java's default of 0 instead.
	 */
	private static final int DEFAULT_VALUE = 100;
	/**
	 * Identity strings. getModelName and getModelNameShort derive the two display forms of
	 * modelName, while the stored field keeps whatever text was set.
	 */
	protected String modelName;
	protected String nodeName;
	protected String location;
	protected String ipAddr;
	/**
	 * Page description flags. hasPDLInk and hasPDLLaser refine hasPDL, and hasLaser combines laser
	 * PDL, PCL and PS into one answer.
	 */
	protected boolean hasPCL = false;
	protected boolean hasPDL = false;
	protected boolean hasPDLInk = false;
	protected boolean hasPDLLaser = false;
	protected boolean hasPS;
	protected boolean isColorModel;
	protected boolean hasDuplex;
	protected boolean hasScanner;
	protected boolean isRotate = false;
	protected boolean isPDLA3 = false;
	protected boolean isPDLB4 = false;
	protected boolean isPDLLedger = false;
	protected boolean isPDLLegal = false;
	/**
	 * ES-side identity: ESModelName, mac (persisted under the ESMac key) and ESPrinterModel, which
	 * is -1 when unset.
	 */
	protected String ESModelName;
	protected String mac;
	protected int ESPrinterModel;
	protected boolean hasMultiFeedErrorSupport;
	protected boolean hasAutoDocumentScan;
	protected boolean hasScanDuplex;
	/**
	 * Scan-area limits, each 0 by default. getDevSet omits any of these eight limits that is still
	 * 0.
	 */
	protected int mScanAdfSxWidthMax = 0;
	protected int mScanAdfSxHeightMax = 0;
	protected int mScanAdfDxWidthMax = 0;
	protected int mScanAdfDxHeightMax = 0;
	protected boolean mIsScanSkewAdjustSupported = false;
	protected int mScanAdfSxWidthMin = 0;
	protected int mScanAdfSxHeightMin = 0;
	protected int mScanAdfDxWidthMin = 0;
	protected int mScanAdfDxHeightMin = 0;
	protected boolean mIsCornerScanSupported = false;
	/**
	 * Phoenix flags and version are carried unchanged through preferences, the parcel and
	 * updateConnectInfo. getDevSet always sends all three.
	 */
	protected boolean mIsPhoenixSupported;
	protected boolean mIsPhoenixEnable;
	protected int mPhoenixVersion;
	/**
	 * Public field, so outside code can change it without going through setHasES.
	 */
	public boolean hasES = false;
	protected boolean hasNfc = false;
	protected boolean hasGCP = false;
	protected String GCPModelName;
	protected String GCPModelId;
	/**
	 * GCP capability lists of Integer option codes. store flattens each list to slash-separated
	 * text and load parses it back, so only Integer elements survive a round trip.
	 */
	protected List GCPPaperSizeSupportList = null;
	protected List GCPColorSupportList = null;
	protected List GCPDuplxSupportList = null;
	protected List GCPBorderSupportList = null;
	protected List GCPMediaTypeSupportList = null;
	protected List GCPFeedModeSupportList = null;
	protected List GCPDensitySupportList = null;
	protected int GCPSupportContentType = 0;
	protected int GCPCapsFormat = 0;
	/**
	 * getDevSet, store and writeToParcel call toValue on this field directly, so it must not be
	 * null when they run.
	 */
	protected PrinterModelType mPrinterModel = PrinterModelType.UNDEFINED;
	/**
	 * Separator equal to the "/" literal used by the GCP list encoders and by the parser.
	 */
	private final String sepa = "/";
	protected boolean mGCPFormalSupportedModel = false;

	/**
	 * Defaults for a blank profile. isRotate, isColorModel and hasScanner start true here, but
	 * load falls back to false for the same keys. A fresh instance and one loaded from an empty
	 * preference file therefore differ on these three flags.
	 */
	public PrinterConnectInfo() {
		this.sourceType = -1;
		this.modelName = new String("");
		this.ipAddr = new String("");
		this.nodeName = new String("");
		this.location = new String("");
		this.hasPS = false;
		this.hasPDL = false;
		this.hasPDLLaser = false;
		this.hasPDLInk = false;
		this.isRotate = true;
		this.isPDLA3 = false;
		this.isPDLB4 = false;
		this.isPDLLedger = false;
		this.isPDLLegal = false;
		this.hasPCL = false;
		this.isColorModel = true;
		this.hasDuplex = false;
		this.hasScanner = true;
		this.hasES = false;
		this.hasNfc = false;
		this.ESModelName = new String("");
		this.mac = new String("");
		this.ESPrinterModel = -1;
		this.mPrinterModel = PrinterModelType.UNDEFINED;
		this.hasMultiFeedErrorSupport = false;
		this.hasAutoDocumentScan = false;
		this.hasScanDuplex = false;
		this.mScanAdfSxWidthMax = 0;
		this.mScanAdfSxHeightMax = 0;
		this.mScanAdfDxWidthMax = 0;
		this.mScanAdfDxHeightMax = 0;
		this.mIsScanSkewAdjustSupported = false;
		this.mScanAdfSxWidthMin = 0;
		this.mScanAdfSxHeightMin = 0;
		this.mScanAdfDxWidthMin = 0;
		this.mScanAdfDxHeightMin = 0;
		this.mIsPhoenixSupported = false;
		this.mIsPhoenixEnable = false;
		this.mPhoenixVersion = 0;
		this.GCPModelName = new String("");
		this.GCPModelId = new String("");
		this.GCPSupportContentType = 0;
		this.GCPCapsFormat = 0;
		this.hasGCP = false;
		this.hasGCPCopies = false;
		this.hasGCPPaperSize = false;
		this.mGCPFormalSupportedModel = false;
		this.gcpPaperSize = DEFAULT_VALUE;
		this.gcpColor = DEFAULT_VALUE;
		this.gcpDuplx = DEFAULT_VALUE;
		this.gcpBorder = DEFAULT_VALUE;
		this.gcpMedia = DEFAULT_VALUE;
		this.gcpCopies = DEFAULT_VALUE;
		this.gcpDensity = DEFAULT_VALUE;
		this.gcpJobPaper = DEFAULT_VALUE;
		// The lists start empty and non-null, so the getters, store and writeToParcel can use them
		// at once. load later replaces them with freshly parsed lists.
		this.GCPPaperSizeSupportList = new ArrayList();
		this.GCPColorSupportList = new ArrayList();
		this.GCPDuplxSupportList = new ArrayList();
		this.GCPBorderSupportList = new ArrayList();
		this.GCPMediaTypeSupportList = new ArrayList();
		this.GCPFeedModeSupportList = new ArrayList();
		this.GCPDensitySupportList = new ArrayList();
		this.wifiDirectDeviceName = "";
		this.wifiDirectConnection = false;
		this.lanMac = "";
		this.wlanMac = "";
		this.widiMac = "";
		this.manualIPAddressInput = false;
		this.serialNo = "";
	}

	/**
	 * Clears every preference file named in SharedPref_Print. commit writes synchronously, so the
	 * files are empty when this returns. The fields of existing instances are left as they are.
	 */
	public static void deleteAllSharedPreferences(Context context) {
		for(int index = 0; index < BrEnvironment.SharedPref_Print.length; index++) {
			// Mode 0 is Context.MODE_PRIVATE. getSharedPreferences opens the file and creates it
			// if it is absent.
			SharedPreferences sharedPreferences = context.getSharedPreferences(BrEnvironment.SharedPref_Print[index], 0);
			if(sharedPreferences != null) {
				sharedPreferences.edit().clear().commit();
			}
		}

	}

	/**
	 * Parses a value written by one of the save encoders. A missing key or empty string gives an
	 * empty list; otherwise each slash-separated token becomes an Integer. String.split drops
	 * trailing empty tokens, so "0/2/5/" yields [0, 2, 5]. A token that is not a decimal integer,
	 * such as the interior empty token in "0//2", makes parseInt throw NumberFormatException out
	 * of load.
	 */
	private List getGCPSettingListFormSharedPreferences(SharedPreferences sharedPreferences, String KeyName) {
		List list = new ArrayList();
		String gcpValue = sharedPreferences.getString(KeyName, null);
		if(gcpValue != null && !"".equals(gcpValue)) {
			String[] gcpValueList = gcpValue.split("/");
			// Input made only of slashes, such as "/", splits to an empty array and leaves the
			// list empty.
			if(gcpValueList != null && gcpValueList.length > 0) {
				String[] values = gcpValueList;
				int count = gcpValueList.length;

				for(int index = 0; index < count; ++index) {
					String key = values[index];
					list.add(Integer.valueOf(Integer.parseInt(key)));
				}
			}
		}

		return list;
	}

	/**
	 * Encodes the border list as text. It keeps only codes 0 and 1, in that fixed order, with a
	 * slash after each. A null list, or one with neither code, gives "". Duplicates collapse and
	 * any other code is dropped, so [1, 0, 7] becomes "0/1/".
	 */
	private String saveGCPBorderListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null) {
			if(list.contains(Integer.valueOf(0))) {
				sb.append(0);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(1))) {
				sb.append(1);
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Same scheme as the border encoder: codes 0 and 1 only, ascending, each followed by a slash.
	 */
	private String saveGCPColorListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null) {
			if(list.contains(Integer.valueOf(0))) {
				sb.append(0);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(1))) {
				sb.append(1);
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Unlike the other encoders, this one writes every element in list order, including duplicates
	 * and any integer value. For example, [3, 3, 10] becomes "3/3/10/". Each element is cast to
	 * Integer, so a non-Integer element throws ClassCastException.
	 */
	private String saveGCPDensityListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null && list.size() > 0) {
			Iterator iterator = list.iterator();

			while(iterator.hasNext()) {
				Integer index = (Integer)iterator.next();
				sb.append(index);
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps codes 0, 1 and 2 in ascending order, so [2, 2, 5] becomes "2/".
	 */
	private String saveGCPDuplxListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null) {
			if(list.contains(Integer.valueOf(0))) {
				sb.append(0);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(1))) {
				sb.append(1);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(2))) {
				sb.append(2);
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps codes 0 through 3 in ascending order and drops everything else.
	 */
	private String saveGCPFeedModeListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null) {
			if(list.contains(Integer.valueOf(0))) {
				sb.append(0);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(1))) {
				sb.append(1);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(2))) {
				sb.append(2);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(3))) {
				sb.append(3);
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps codes 0, 1 and 2 in ascending order, as the duplex encoder does.
	 */
	private String saveGCPMediaListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null) {
			if(list.contains(Integer.valueOf(0))) {
				sb.append(0);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(1))) {
				sb.append(1);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(2))) {
				sb.append(2);
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps eleven paper-size codes in a fixed, non-numeric order. This method appends 0, 1, 12,
	 * 8, 3, 9 and 2, and the second helper appends 4, 5, 7 and 6 to the same builder. load
	 * restores exactly this order: [6, 12, 0] is written as "0/12/6/" and reloads as [0, 12, 6].
	 * Codes 10, 11 and anything above 12 are dropped.
	 */
	private String saveGCPPaperSizeListToSharedPreferences(List list) {
		StringBuilder sb = new StringBuilder();
		if(list != null) {
			if(list.contains(Integer.valueOf(0))) {
				sb.append(0);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(1))) {
				sb.append(1);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(12))) {
				sb.append(12);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(8))) {
				sb.append(8);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(3))) {
				sb.append(3);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(9))) {
				sb.append(9);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(2))) {
				sb.append(2);
				sb.append("/");
			}

			// Appends in place to sb. The returned builder is the same object, so the result is
			// not needed here.
			this.saveGCPPaperSizeListToSharedPreferences2(list, sb);
		}

		return sb.toString();
	}

	private StringBuilder saveGCPPaperSizeListToSharedPreferences2(List list, StringBuilder sb) {
		if(list != null) {
			if(list.contains(Integer.valueOf(4))) {
				sb.append(4);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(5))) {
				sb.append(5);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(7))) {
				sb.append(7);
				sb.append("/");
			}

			if(list.contains(Integer.valueOf(6))) {
				sb.append(6);
				sb.append("/");
			}
		}

		return sb;
	}

	/**
	 * Rebuilds an instance from a Parcel written by writeToParcel. Reads follow the writer's exact
	 * order: ten strings, eleven ints, the 26-entry boolean array, two strings, two ints, seven
	 * lists and the serial number. Adding or moving a field on one side only shifts every later
	 * value.
	 */
	public PrinterConnectInfo(Parcel in) {
		// sourceType is not in the parcel, so a copy needs load before the no-argument store can
		// be used. hasNfc, hasGCPPaperSize and the GCP int selections are not parcelled either;
		// they come out false, false and 0.
		this.sourceType = -1;
		// Length must equal the array built in writeToParcel, because readBooleanArray throws when
		// the lengths differ.
		boolean[] bools = new boolean[26];
		// Lists are allocated first because readList appends into an existing list.
		this.GCPPaperSizeSupportList = new ArrayList();
		this.GCPColorSupportList = new ArrayList();
		this.GCPDuplxSupportList = new ArrayList();
		this.GCPBorderSupportList = new ArrayList();
		this.GCPMediaTypeSupportList = new ArrayList();
		this.GCPFeedModeSupportList = new ArrayList();
		this.GCPDensitySupportList = new ArrayList();
		this.ipAddr = in.readString();
		this.nodeName = in.readString();
		this.modelName = in.readString();
		this.location = in.readString();
		this.ESModelName = in.readString();
		this.mac = in.readString();
		this.wifiDirectDeviceName = in.readString();
		this.lanMac = in.readString();
		this.wlanMac = in.readString();
		this.widiMac = in.readString();
		// fromValue maps the stored int back to the enum value that writeToParcel wrote with
		// toValue.
		this.mPrinterModel = PrinterModelType.fromValue(in.readInt());
		this.ESPrinterModel = in.readInt();
		this.mScanAdfSxWidthMax = in.readInt();
		this.mScanAdfSxHeightMax = in.readInt();
		this.mScanAdfDxWidthMax = in.readInt();
		this.mScanAdfDxHeightMax = in.readInt();
		this.mScanAdfSxWidthMin = in.readInt();
		this.mScanAdfSxHeightMin = in.readInt();
		this.mScanAdfDxWidthMin = in.readInt();
		this.mScanAdfDxHeightMin = in.readInt();
		this.mPhoenixVersion = in.readInt();
		// Fills bools in place. The index-to-field mapping below must mirror the array literal in
		// writeToParcel entry for entry.
		in.readBooleanArray(bools);
		this.hasPS = bools[0];
		this.isColorModel = bools[1];
		this.hasDuplex = bools[2];
		this.hasScanner = bools[3];
		this.hasMultiFeedErrorSupport = bools[4];
		this.hasAutoDocumentScan = bools[5];
		this.hasScanDuplex = bools[6];
		this.hasPCL = bools[7];
		this.hasES = bools[8];
		this.hasPDL = bools[9];
		this.isPDLA3 = bools[10];
		this.isPDLB4 = bools[11];
		this.isPDLLedger = bools[12];
		this.isPDLLegal = bools[13];
		this.mIsScanSkewAdjustSupported = bools[14];
		this.isRotate = bools[15];
		this.hasPDLLaser = bools[16];
		this.hasPDLInk = bools[17];
		this.mIsCornerScanSupported = bools[18];
		this.mIsPhoenixSupported = bools[19];
		this.mIsPhoenixEnable = bools[20];
		this.hasGCP = bools[21];
		this.hasGCPCopies = bools[22];
		this.mGCPFormalSupportedModel = bools[23];
		this.wifiDirectConnection = bools[24];
		this.manualIPAddressInput = bools[25];
		this.GCPModelName = in.readString();
		this.GCPModelId = in.readString();
		this.GCPSupportContentType = in.readInt();
		this.GCPCapsFormat = in.readInt();
		// A null class loader is passed, which is enough for lists of Integer values.
		in.readList(this.GCPPaperSizeSupportList, null);
		in.readList(this.GCPColorSupportList, null);
		in.readList(this.GCPDuplxSupportList, null);
		in.readList(this.GCPBorderSupportList, null);
		in.readList(this.GCPMediaTypeSupportList, null);
		in.readList(this.GCPFeedModeSupportList, null);
		in.readList(this.GCPDensitySupportList, null);
		this.serialNo = in.readString();
	}

	/**
	 * Builds a DevSet that carries this profile as varbinds keyed by fixed OID strings, the
	 * reverse of setDevSet. Booleans become AsnInteger 1 or 0, and text fields become AsnOctets.
	 * The scan-area limits are added only when non-zero, so a profile with unset limits produces
	 * no varbind for them.
	 */
	public DevSet getDevSet() {
		DevSet devset = new DevSet();
		devset.set();
		if(this.serialNo != "") {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0", new AsnOctets(this.serialNo));
		}

		if(this.ipAddr != "") {
			devset.setVarbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", new AsnOctets(this.ipAddr));
		}

		if(this.nodeName != "") {
			devset.setVarbind("1.3.6.1.4.1.1240.2.3.4.1.1.0", new AsnOctets(this.nodeName));
		}

		if(this.modelName != "") {
			devset.setVarbind("1.3.6.1.2.1.25.3.2.1.3.1", new AsnOctets(this.modelName));
		}

		if(this.location != "") {
			devset.setVarbind("1.3.6.1.2.1.1.6.0", new AsnOctets(this.location));
		}

		if(this.lanMac != "") {
			devset.setVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1", new AsnOctets(this.lanMac));
		}

		if(this.wlanMac != "") {
			devset.setVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2", new AsnOctets(this.wlanMac));
		}

		if(this.widiMac != "") {
			devset.setVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3", new AsnOctets(this.widiMac));
		}

		// Each capability flag is always sent, as 1 when set and 0 otherwise. The DevSet therefore
		// carries explicit false values instead of leaving them out.
		devset.setVarbind("1.3.6.1.2.1.43.15.1.1.2.1", this.hasPS?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2", this.hasPDL?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.2.1.43.15.1.1.5.1", this.hasPDLLaser?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1", this.isRotate?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2", this.isPDLA3?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7", this.isPDLB4?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6", this.isPDLLedger?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4", this.isPDLLegal?new AsnInteger(1):new AsnInteger(0));
		// Colour is encoded as 4 for a colour model and 1 otherwise, not as the 1/0 used for the
		// other flags.
		devset.setVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1", this.isColorModel?new AsnInteger(4):new AsnInteger(1));
		devset.setVarbind("1.3.6.1.2.1.43.13.4.1.9.1", this.hasDuplex?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", this.hasScanner?new AsnInteger(1):new AsnInteger(0));
		// Model type is sent as its integer value from toValue.
		devset.setVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1", new AsnInteger(this.mPrinterModel.toValue()));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0", this.hasMultiFeedErrorSupport?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0", this.hasAutoDocumentScan?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.2.0", this.hasScanDuplex?new AsnInteger(1):new AsnInteger(0));
		// Each limit is sent only when non-zero, so a zero limit produces no varbind.
		if(this.mScanAdfSxWidthMax != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.13.0", new AsnInteger(this.mScanAdfSxWidthMax));
		}

		if(this.mScanAdfSxHeightMax != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.14.0", new AsnInteger(this.mScanAdfSxHeightMax));
		}

		if(this.mScanAdfDxWidthMax != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.15.0", new AsnInteger(this.mScanAdfDxWidthMax));
		}

		if(this.mScanAdfDxHeightMax != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.16.0", new AsnInteger(this.mScanAdfDxHeightMax));
		}

		// Skew-adjust and corner-scan flags sit between the limit groups but, unlike the limits,
		// are always sent.
		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.21.0", this.mIsScanSkewAdjustSupported?new AsnInteger(1):new AsnInteger(0));
		if(this.mScanAdfSxWidthMin != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.17.0", new AsnInteger(this.mScanAdfSxWidthMin));
		}

		if(this.mScanAdfSxHeightMin != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.18.0", new AsnInteger(this.mScanAdfSxHeightMin));
		}

		if(this.mScanAdfDxWidthMin != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.19.0", new AsnInteger(this.mScanAdfDxWidthMin));
		}

		if(this.mScanAdfDxHeightMin != 0) {
			devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.20.0", new AsnInteger(this.mScanAdfDxHeightMin));
		}

		devset.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.25.0", this.mIsCornerScanSupported?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.4.3.2435.5.39.1.0", this.mIsPhoenixSupported?new AsnInteger(1):new AsnInteger(0));
		devset.setVarbind("1.3.6.1.4.1.2435.2.4.3.2435.5.39.2.0", this.mIsPhoenixEnable?new AsnInteger(1):new AsnInteger(0));
		// Version is always sent, even when it is 0.
		devset.setVarbind("1.3.6.1.4.1.2435.2.4.3.2435.5.39.3.0", new AsnInteger(this.mPhoenixVersion));
		return devset;
	}

	public String getESModelName() {
		return this.ESModelName;
	}

	public int getESPrinterModel() {
		return this.ESPrinterModel;
	}

	public List getGCPBorderSupportList() {
		return this.GCPBorderSupportList;
	}

	public int getGCPCapsFormat() {
		return this.GCPCapsFormat;
	}

	public List getGCPColorSupportList() {
		return this.GCPColorSupportList;
	}

	public List getGCPDensitySupportList() {
		return this.GCPDensitySupportList;
	}

	public List getGCPDuplxSupportList() {
		return this.GCPDuplxSupportList;
	}

	public List getGCPFeedModeSupportList() {
		return this.GCPFeedModeSupportList;
	}

	public List getGCPMediaTypeSupportList() {
		return this.GCPMediaTypeSupportList;
	}

	public String getGCPModelId() {
		return this.GCPModelId;
	}

	public String getGCPModelName() {
		return this.GCPModelName;
	}

	/**
	 * Returns GCPModelName with the fixed prefix removed from its start. The space-separated form
	 * is tried before the underscore form. null gives "", and a name without either prefix is
	 * returned unchanged.
	 */
	public String getGCPModelNameShort() {
		String ret = "";
		if(this.GCPModelName != null) {
			ret = this.GCPModelName;
			if(this.GCPModelName.startsWith("Brother ")) {
				ret = this.GCPModelName.replaceFirst("Brother ", "");
			} else if(this.GCPModelName.startsWith("Brother_")) {
				ret = this.GCPModelName.replaceFirst("Brother_", "");
			}
		}

		return ret;
	}

	public List getGCPPaperSizeSupportList() {
		return this.GCPPaperSizeSupportList;
	}

	public int getGCPSupportContentType() {
		return this.GCPSupportContentType;
	}

	public int getGcpBorderSupport() {
		return this.gcpBorder;
	}

	public int getGcpColorSupport() {
		return this.gcpColor;
	}

	public int getGcpCopies() {
		return this.gcpCopies;
	}

	public int getGcpDensity() {
		return this.gcpDensity;
	}

	public int getGcpDuplxSupport() {
		return this.gcpDuplx;
	}

	public boolean getGcpFormalSupportedModel() {
		return this.mGCPFormalSupportedModel;
	}

	public int getGcpJobPaper() {
		return this.gcpJobPaper;
	}

	public int getGcpMediaSupport() {
		return this.gcpMedia;
	}

	public int getGcpPaperSizeSupport() {
		return this.gcpPaperSize;
	}

	public String getIpAddr() {
		return this.ipAddr;
	}

	public boolean getIsCornerScanSupportedByMIB() {
		return this.mIsCornerScanSupported;
	}

	public boolean getIsScanSkewAdjustSupported() {
		return this.mIsScanSkewAdjustSupported;
	}

	public String getLANMac() {
		return this.lanMac;
	}

	public String getLocation() {
		return this.location;
	}

	public String getMac() {
		return this.mac;
	}

	/**
	 * Adds the fixed prefix unless the name already starts with it; null and "" pass through
	 * unchanged. The field keeps the bare name, and this method and getModelNameShort are the two
	 * views of it.
	 */
	public String getModelName() {
		return this.modelName != null && !this.modelName.equals("") && !this.modelName.startsWith("Brother ")?"Brother " + this.modelName:this.modelName;
	}

	/**
	 * Removes the first occurrence of the prefix wherever it appears, not only at the start.
	 * replaceFirst treats the prefix as a regex, which matches literally here because it has no
	 * special characters. null is returned as null.
	 */
	public String getModelNameShort() {
		return this.modelName == null?this.modelName:this.modelName.replaceFirst("Brother ", "");
	}

	public String getNodeName() {
		return this.nodeName;
	}

	public Integer getPhoenixVersion() {
		return Integer.valueOf(this.mPhoenixVersion);
	}

	public PrinterModelType getPrinterModelType() {
		return this.mPrinterModel;
	}

	public int getScanAdfDxHeightMax() {
		return this.mScanAdfDxHeightMax;
	}

	public int getScanAdfDxHeightMin() {
		return this.mScanAdfDxHeightMin;
	}

	public int getScanAdfDxWidthMax() {
		return this.mScanAdfDxWidthMax;
	}

	public int getScanAdfDxWidthMin() {
		return this.mScanAdfDxWidthMin;
	}

	public int getScanAdfSxHeightMax() {
		return this.mScanAdfSxHeightMax;
	}

	public int getScanAdfSxHeightMin() {
		return this.mScanAdfSxHeightMin;
	}

	public int getScanAdfSxWidthMax() {
		return this.mScanAdfSxWidthMax;
	}

	public int getScanAdfSxWidthMin() {
		return this.mScanAdfSxWidthMin;
	}

	public String getSerialNo() {
		return this.serialNo;
	}

	public String getWIDIMac() {
		return this.widiMac;
	}

	public String getWLANMac() {
		return this.wlanMac;
	}

	/**
	 * Derives a Wi-Fi Direct peer address from widiMac by flipping bit 0x80 of the fifth
	 * colon-separated octet. For example, "00:11:22:33:44:55" turns 0x44 into 0xc4 and returns
	 * "00:11:22:33:c4:55". An empty value, the "asnnull" marker, or one with fewer than six parts
	 * is returned unchanged.
	 */
	public String getWifiDirectDeviceAddress() {
		if(!this.widiMac.equals("") && !this.widiMac.equals("asnnull")) {
			String[] array = this.widiMac.split(":");
			if(array.length > 5) {
				// parseInt reads base 16 and throws NumberFormatException when the fifth part is
				// not hex. The 0xFF mask and the later & 255 keep the value in 0..255 despite the
				// signed byte.
				byte macbyte = (byte)(Integer.parseInt(array[4], 16) & 0xFF);
				macbyte = (byte)(macbyte ^ 128);
				array[4] = String.format("%02x", new Object[]{Integer.valueOf(macbyte & 255)});
				// Only the rewritten fifth octet changes case; the others keep their original
				// text. Any parts after the sixth are dropped.
				return array[0] + ":" + array[1] + ":" + array[2] + ":" + array[3] + ":" + array[4] + ":" + array[5];
			} else {
				return this.widiMac;
			}
		} else {
			return this.widiMac;
		}
	}

	public String getWifiDirectDeviceName() {
		return this.wifiDirectDeviceName;
	}

	public Boolean hasAutoDocumentScan() {
		return Boolean.valueOf(this.hasAutoDocumentScan);
	}

	public Boolean hasDuplex() {
		return Boolean.valueOf(this.hasDuplex);
	}

	public Boolean hasES() {
		return Boolean.valueOf(this.hasES);
	}

	public Boolean hasGCP() {
		return Boolean.valueOf(this.hasGCP);
	}

	public boolean hasGCPCopies() {
		return this.hasGCPCopies;
	}

	public boolean hasGCPPaperSize() {
		return this.hasGCPPaperSize;
	}

	/**
	 * True when laser PDL, PCL or PS support is set. Ink PDL alone does not count.
	 */
	public boolean hasLaser() {
		return this.hasPDLLaser || this.hasPCL || this.hasPS;
	}

	public Boolean hasMultiFeedErrorSupport() {
		return Boolean.valueOf(this.hasMultiFeedErrorSupport);
	}

	public Boolean hasNfc() {
		return Boolean.valueOf(this.hasNfc);
	}

	public boolean hasPCL() {
		return this.hasPCL;
	}

	public boolean hasPDL() {
		return this.hasPDL;
	}

	public boolean hasPDLInk() {
		return this.hasPDLInk;
	}

	public boolean hasPDLLaser() {
		return this.hasPDLLaser;
	}

	public Boolean hasPS() {
		return Boolean.valueOf(this.hasPS);
	}

	public Boolean hasScanDuplex() {
		return Boolean.valueOf(this.hasScanDuplex);
	}

	public Boolean hasScanner() {
		return Boolean.valueOf(this.hasScanner);
	}

	/**
	 * Depends only on a non-empty device name, not on the wifiDirectConnection flag.
	 */
	public boolean hasWifiDirectConnectionInfo() {
		return this.wifiDirectDeviceName != null && !this.wifiDirectDeviceName.equals("");
	}

	public Boolean isColorModel() {
		return Boolean.valueOf(this.isColorModel);
	}

	public boolean isManualIPAddressInput() {
		return this.manualIPAddressInput;
	}

	public boolean isPDLA3() {
		return this.isPDLA3;
	}

	public boolean isPDLB4() {
		return this.isPDLB4;
	}

	public boolean isPDLLedger() {
		return this.isPDLLedger;
	}

	public boolean isPDLLegal() {
		return this.isPDLLegal;
	}

	public Boolean isPhoenixEnable() {
		return Boolean.valueOf(this.mIsPhoenixEnable);
	}

	public Boolean isPhoenixSupported() {
		return Boolean.valueOf(this.mIsPhoenixSupported);
	}

	public boolean isRotate() {
		return this.isRotate;
	}

	public boolean isWifiDirectConnection() {
		return this.wifiDirectConnection;
	}

	/**
	 * Loads from the preference file that SharedPref_Print names at refType, so refType must be a
	 * valid index into that array.
	 */
	public void load(Context context, String[] sharedPref, int refType) {
		this.load(context, sharedPref, refType, BrEnvironment.SharedPref_Print[refType]);
	}

	/**
	 * Fills this instance from the preference file keyPref and records refType as sourceType. When
	 * that file holds no model name of any kind and no NFC flag, it searches every file in
	 * SharedPref_Print and reads the remaining fields from the first match. The defaults used here
	 * for isRotate, isColorModel and hasScanner are false, unlike the constructor's.
	 */
	public void load(Context context, String[] sharedPref, int refType, String keyPref) {
		this.sourceType = refType;
		SharedPreferences sharedPreferences = context.getSharedPreferences(keyPref, 0);
		// Names and the three flags are read first because they decide whether the fallback search
		// runs.
		this.modelName = sharedPreferences.getString("KeyModelName", "");
		this.ESModelName = sharedPreferences.getString("KeyESModelName", "");
		this.GCPModelName = sharedPreferences.getString("KeyGCPModelName", "");
		this.hasNfc = sharedPreferences.getBoolean("KeyHasNfc", false);
		this.hasGCP = sharedPreferences.getBoolean("KeyHasGCP", false);
		this.hasES = sharedPreferences.getBoolean("KeyHasES", false);
		// Fallback search starts only when all three names are empty and NFC is off in the
		// requested file. hasES and hasGCP, already read from that file, become the reference
		// values in the match test.
		if(this.modelName.equals("") && this.ESModelName.equals("") && this.GCPModelName.equals("") && !this.hasNfc) {
			int sharedPreferencesES;
			// Counter is declared outside the loop so the check after it can tell a match, which
			// breaks early, from running out of files.
			for(sharedPreferencesES = 0; sharedPreferencesES < BrEnvironment.SharedPref_Print.length; ++sharedPreferencesES) {
				sharedPreferences = context.getSharedPreferences(BrEnvironment.SharedPref_Print[sharedPreferencesES], 0);
				this.modelName = sharedPreferences.getString("KeyModelName", "");
				this.ESModelName = sharedPreferences.getString("KeyESModelName", "");
				this.GCPModelName = sharedPreferences.getString("KeyGCPModelName", "");
				boolean sharedPreferencesES1 = sharedPreferences.getBoolean("KeyHasES", false);
				boolean sharedPreferencesNfc = sharedPreferences.getBoolean("KeyHasNfc", false);
				boolean sharedPreferencesGcp = sharedPreferences.getBoolean("KeyHasGCP", false);
				// A file matches when its ES or GCP flag equals the requested file's, or its NFC
				// flag is set. It must also have at least one non-empty name. For refType 3 only,
				// it must also have the scanner flag. On a match the loop breaks with
				// sharedPreferences still pointing at that file and its names kept.
				if((this.hasES == sharedPreferencesES1 || this.hasGCP == sharedPreferencesGcp || sharedPreferencesNfc) && (!this.modelName.equals("") || !this.ESModelName.equals("") || !this.GCPModelName.equals("")) && (refType != 3 || sharedPreferences.getBoolean("KeyHasScanner", false))) {
					break;
				}
			}

			// Counter reaches the array length only when no file matched. The names and NFC are
			// then cleared and the requested file is reopened, so the remaining fields come from
			// it.
			if(sharedPreferencesES == BrEnvironment.SharedPref_Print.length) {
				this.modelName = "";
				this.ESModelName = "";
				this.GCPModelName = "";
				this.hasNfc = false;
				sharedPreferences = context.getSharedPreferences(keyPref, 0);
			}
		}

		// From here every field comes from sharedPreferences, which is keyPref's file or the
		// fallback match. hasGCP and hasNfc are not read again, so they keep the values taken from
		// keyPref's file; hasNfc is false whenever the fallback ran.
		this.serialNo = sharedPreferences.getString("KeySerialNo", "");
		this.nodeName = sharedPreferences.getString("KeyNodeName", "");
		this.ipAddr = sharedPreferences.getString("KeyIPAddr", "");
		this.location = sharedPreferences.getString("KeyLocation", "");
		this.hasPS = sharedPreferences.getBoolean("KeyHasPS", false);
		this.hasPDL = sharedPreferences.getBoolean("KeyHasPDL", false);
		this.hasPDLLaser = sharedPreferences.getBoolean("KeyHasPDLLaser", false);
		this.hasPDLInk = sharedPreferences.getBoolean("KeyHasPDLInk", false);
		this.isRotate = sharedPreferences.getBoolean("KeyIsRotate", false);
		this.isPDLA3 = sharedPreferences.getBoolean("KeyIsPDLA3", false);
		this.isPDLB4 = sharedPreferences.getBoolean("KeyIsPDLB4", false);
		this.isPDLLedger = sharedPreferences.getBoolean("KeyIsPDLLedger", false);
		this.isPDLLegal = sharedPreferences.getBoolean("KeyIsPDLLegal", false);
		this.hasPCL = sharedPreferences.getBoolean("KeyHasPCL", false);
		this.hasDuplex = sharedPreferences.getBoolean("KeyHasDuplex", false);
		this.hasScanner = sharedPreferences.getBoolean("KeyHasScanner", false);
		// An undefined stored model type with the scanner-only flag set becomes UNKNOWN, so such
		// an entry still gets a model type.
		this.mPrinterModel = PrinterModelType.fromValue(sharedPreferences.getInt("KeyPrinterModelType", PrinterModelType.UNDEFINED.toValue()));
		if(this.mPrinterModel == PrinterModelType.UNDEFINED && sharedPreferences.getBoolean("KeyisOnlyScannerModel", false)) {
			this.mPrinterModel = PrinterModelType.UNKNOWN;
		}

		this.hasMultiFeedErrorSupport = sharedPreferences.getBoolean("KeyHasMultiFeedErrorSupport", false);
		this.hasAutoDocumentScan = sharedPreferences.getBoolean("KeyHasAutoDocumentScan", false);
		this.hasScanDuplex = sharedPreferences.getBoolean("KeyHasScanDuplex", false);
		this.isColorModel = sharedPreferences.getBoolean("KeyIsColor", false);
		// hasES is read again from the file finally chosen, replacing the value read from keyPref.
		this.hasES = sharedPreferences.getBoolean("KeyHasES", false);
		this.mac = sharedPreferences.getString("KeyESMac", "");
		this.ESPrinterModel = sharedPreferences.getInt("KeyESPrinterModel", -1);
		this.wifiDirectConnection = sharedPreferences.getBoolean("KeyWifiDirectConnection", false);
		this.wifiDirectDeviceName = sharedPreferences.getString("KeyWifiDirectDeviceName", "");
		this.lanMac = sharedPreferences.getString("KeyLanMacAddress", "");
		this.wlanMac = sharedPreferences.getString("KeyWLanMacAddress", "");
		this.widiMac = sharedPreferences.getString("KeyWidiMacAddress", "");
		this.manualIPAddressInput = sharedPreferences.getBoolean("KeyManualIPAddressInput", false);
		this.mScanAdfSxWidthMax = sharedPreferences.getInt("KeyScanAdfSxWidthMax", 0);
		this.mScanAdfSxHeightMax = sharedPreferences.getInt("KeyScanAdfSxHeightMax", 0);
		this.mScanAdfDxWidthMax = sharedPreferences.getInt("KeyScanAdfDxWidthMax", 0);
		this.mScanAdfDxHeightMax = sharedPreferences.getInt("KeyScanAdfDxHeightMax", 0);
		this.mIsScanSkewAdjustSupported = sharedPreferences.getBoolean("KeyIsScanSkewAdjustSupported", false);
		this.mScanAdfSxWidthMin = sharedPreferences.getInt("KeyScanAdfSxWidthMin", 0);
		this.mScanAdfSxHeightMin = sharedPreferences.getInt("KeyScanAdfSxHeightMin", 0);
		this.mScanAdfDxWidthMin = sharedPreferences.getInt("KeyScanAdfDxWidthMin", 0);
		this.mScanAdfDxHeightMin = sharedPreferences.getInt("KeyScanAdfDxHeightMin", 0);
		this.mIsCornerScanSupported = sharedPreferences.getBoolean("KeyIsCornerScanSupported", false);
		this.mIsPhoenixSupported = sharedPreferences.getBoolean("KeyPhoenixSupported", false);
		this.mIsPhoenixEnable = sharedPreferences.getBoolean("KeyPhoenixEnable", false);
		this.mPhoenixVersion = sharedPreferences.getInt("KeyPhoenixVersion", 0);
		this.GCPModelId = sharedPreferences.getString("KeyGCPModelId", "");
		this.GCPSupportContentType = sharedPreferences.getInt("KeyGCPSupportContentType", 0);
		this.GCPCapsFormat = sharedPreferences.getInt("KeyGCPCapsFormat", 0);
		this.mGCPFormalSupportedModel = sharedPreferences.getBoolean("KeyGCPFormalSupportedModel", false);
		// Each GCP list is rebuilt from its slash-separated text. A missing key gives an empty
		// list, not null.
		this.GCPPaperSizeSupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPPaperSizeSupportArray");
		this.GCPColorSupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPColorSupportArray");
		this.GCPDuplxSupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPDuplxSupportArray");
		this.GCPBorderSupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPBorderSupportArray");
		this.GCPMediaTypeSupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPMediaSupportArray");
		this.GCPFeedModeSupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPFeedModeSupportArray");
		this.GCPDensitySupportList = this.getGCPSettingListFormSharedPreferences(sharedPreferences, "KeyGCPDensitySupportArray");
		this.hasGCPCopies = sharedPreferences.getBoolean("KeyHasGCPCopies", false);
		this.hasGCPPaperSize = sharedPreferences.getBoolean("KeyHasGCPPaperSize", false);
	}

	/**
	 * Copies the discovered capabilities out of a DevSet. It resets the fields discovery does not
	 * supply: ES identity, NFC, GCP support, Wi-Fi Direct state and manual IP entry. GCP names,
	 * lists and selections, and sourceType, are left as they were.
	 */
	public void setDevSet(DevSet devset) {
		BrotherPrinterSpec printerSpec = BrotherPrinterSpec.getInstance();
		this.serialNo = devset.getSerialNo();
		this.ipAddr = devset.getIp();
		this.nodeName = devset.getNode();
		this.modelName = devset.getModel();
		this.location = devset.getLocation();
		// PS support comes from the DevSet's emulation value.
		this.hasPS = devset.getEmulation();
		this.hasPDL = devset.getPDL();
		this.hasPDLLaser = devset.getPDLLaser();
		// Ink PDL is inferred rather than read: PDL present and laser PDL absent.
		this.hasPDLInk = this.hasPDL && !this.hasPDLLaser;
		this.isRotate = devset.getIsRotate();
		this.isPDLA3 = devset.getIsPDLA3();
		this.isPDLB4 = devset.getIsPDLB4();
		this.isPDLLedger = devset.getIsPDLLedger();
		this.isPDLLegal = devset.getIsPDLLegal();
		this.isColorModel = devset.getColor();
		this.hasES = false;
		this.ESModelName = "";
		this.ESPrinterModel = -1;
		this.mac = "";
		// PCL is set only for a monochrome device that the printer spec singleton judges a PCL
		// model from its PS flag, PDL flag and model name. This check must stay after hasPS,
		// hasPDL and modelName are assigned above.
		if(!this.isColorModel && printerSpec.isPCLModel(this.hasPS, this.hasPDL, this.modelName)) {
			this.hasPCL = true;
		} else {
			this.hasPCL = false;
		}

		this.hasDuplex = devset.getDuplex();
		this.hasScanner = devset.getScanner();
		this.hasMultiFeedErrorSupport = devset.getMultiFeedErrorSupport();
		this.hasAutoDocumentScan = devset.getAutoDocummentScan();
		this.hasScanDuplex = devset.getScanDuplex();
		this.mPrinterModel = devset.getPrinterModelType();
		this.mScanAdfSxWidthMax = devset.getScanADFSXWidthMax();
		this.mScanAdfSxHeightMax = devset.getScanADFSXHeightMax();
		this.mScanAdfDxWidthMax = devset.getScanADFDXWidthMax();
		this.mScanAdfDxHeightMax = devset.getScanADFDXHeightMax();
		this.mIsScanSkewAdjustSupported = devset.getScanSkewAdjustSupported();
		this.mScanAdfSxWidthMin = devset.getScanADFSXWidthMin();
		this.mScanAdfSxHeightMin = devset.getScanADFSXHeightMin();
		this.mScanAdfDxWidthMin = devset.getScanADFDXWidthMin();
		this.mScanAdfDxHeightMin = devset.getScanADFDXHeightMin();
		this.mIsCornerScanSupported = devset.getCornerScanSupported();
		this.hasNfc = false;
		this.hasGCP = false;
		this.mIsPhoenixSupported = devset.getPhoenixSupported();
		this.mIsPhoenixEnable = devset.getPhoenixEnable();
		this.mPhoenixVersion = devset.getPhoenixVersion();
		this.lanMac = devset.getLANMac();
		this.wlanMac = devset.getWLANMac();
		this.widiMac = devset.getWIDIMac();
		this.wifiDirectConnection = false;
		this.wifiDirectDeviceName = "";
		this.manualIPAddressInput = false;
	}

	public void setESModelName(String ESModelName) {
		this.ESModelName = ESModelName;
	}

	/**
	 * Resets only the ES name and mac; hasES and ESPrinterModel are left as they were.
	 */
	public void setESPrinterConnectInfoDefaultValue() {
		this.ESModelName = new String("");
		this.mac = new String("");
	}

	public void setESPrinterModel(int esPrinterModel) {
		this.ESPrinterModel = esPrinterModel;
	}

	public void setGCPBorderSupportList(List gcpBorderSupportList) {
		this.GCPBorderSupportList = gcpBorderSupportList;
	}

	public void setGCPCapsFormat(int gcpCapsFormat) {
		this.GCPCapsFormat = gcpCapsFormat;
	}

	public void setGCPColorSupportList(List gcpColorSupportList) {
		this.GCPColorSupportList = gcpColorSupportList;
	}

	public void setGCPDensitySupportList(List gcpDensitySupportList) {
		this.GCPDensitySupportList = gcpDensitySupportList;
	}

	public void setGCPDuplxSupportList(List gcpDuplxSupportList) {
		this.GCPDuplxSupportList = gcpDuplxSupportList;
	}

	public void setGCPFeedModeSupportList(List gcpFeedModeSupportList) {
		this.GCPFeedModeSupportList = gcpFeedModeSupportList;
	}

	public void setGCPMediaTypeSupportList(List gcpMediaTypeSupportList) {
		this.GCPMediaTypeSupportList = gcpMediaTypeSupportList;
	}

	public void setGCPModelId(String gCPModelId) {
		this.GCPModelId = gCPModelId;
	}

	public void setGCPModelName(String gCPModelName) {
		this.GCPModelName = gCPModelName;
	}

	public void setGCPPaperSizeSupportList(List gcpPaperSizeSupportList) {
		this.GCPPaperSizeSupportList = gcpPaperSizeSupportList;
	}

	/**
	 * Resets only the GCP model name and id; capability lists, flags and selections are left as
	 * they were.
	 */
	public void setGCPPrinterConnectInfoDefaultValue() {
		this.GCPModelName = new String("");
		this.GCPModelId = new String("");
	}

	public void setGCPSupportContentType(int gcpSupportContentType) {
		this.GCPSupportContentType = gcpSupportContentType;
	}

	public void setGcpBorderSupport(int gcpBorder) {
		this.gcpBorder = gcpBorder;
	}

	public void setGcpColorSupport(int gcpColor) {
		this.gcpColor = gcpColor;
	}

	public void setGcpCopies(int gcpCopies) {
		this.gcpCopies = gcpCopies;
	}

	public void setGcpDensity(int gcpDensity) {
		this.gcpDensity = gcpDensity;
	}

	public void setGcpDuplxSupport(int gcpDuplx) {
		this.gcpDuplx = gcpDuplx;
	}

	public void setGcpFormalSupportedModel(boolean gcpFormalSupportedModel) {
		this.mGCPFormalSupportedModel = gcpFormalSupportedModel;
	}

	public void setGcpJobPaper(int gcpJobPaper) {
		this.gcpJobPaper = gcpJobPaper;
	}

	public void setGcpMediaSupport(int gcpMedia) {
		this.gcpMedia = gcpMedia;
	}

	public void setGcpPaperSizeSupport(int gcpPaperSize) {
		this.gcpPaperSize = gcpPaperSize;
	}

	public void setHasAutoDocumentScan(boolean hasAutoDocumentScan) {
		this.hasAutoDocumentScan = hasAutoDocumentScan;
	}

	public void setHasDuplex(boolean hasDuplex) {
		this.hasDuplex = hasDuplex;
	}

	public void setHasES(boolean hasES) {
		this.hasES = hasES;
	}

	public void setHasGCP(boolean hasGCP) {
		this.hasGCP = hasGCP;
	}

	public void setHasGCPCopies(boolean hasGCPCopies) {
		this.hasGCPCopies = hasGCPCopies;
	}

	public void setHasGCPPaperSize(boolean hasGCPPaperSize) {
		this.hasGCPPaperSize = hasGCPPaperSize;
	}

	public void setHasMultiFeedErrorSupport(boolean hasMultiFeedErrorSupport) {
		this.hasMultiFeedErrorSupport = hasMultiFeedErrorSupport;
	}

	public void setHasNfc(boolean hasNfc) {
		this.hasNfc = hasNfc;
	}

	public void setHasPCL(boolean hasPCL) {
		this.hasPCL = hasPCL;
	}

	public void setHasPDL(boolean hasPDL) {
		this.hasPDL = hasPDL;
	}

	public void setHasPDLInk(boolean hasPDLInk) {
		this.hasPDLInk = hasPDLInk;
	}

	public void setHasPDLLaser(boolean hasPDLLaser) {
		this.hasPDLLaser = hasPDLLaser;
	}

	public void setHasPS(boolean hasPS) {
		this.hasPS = hasPS;
	}

	public void setHasScanDuplex(boolean hasScanDuplex) {
		this.hasScanDuplex = hasScanDuplex;
	}

	public void setHasScanner(boolean hasScanner) {
		this.hasScanner = hasScanner;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setIsColorModel(boolean isColorModel) {
		this.isColorModel = isColorModel;
	}

	public void setIsCornerScanSupportedByMIB(boolean isCornerScanSupported) {
		this.mIsCornerScanSupported = isCornerScanSupported;
	}

	public void setIsPDLA3(boolean isPDLA3) {
		this.isPDLA3 = isPDLA3;
	}

	public void setIsPDLB4(boolean isPDLB4) {
		this.isPDLB4 = isPDLB4;
	}

	public void setIsPDLLedger(boolean isPDLLedger) {
		this.isPDLLedger = isPDLLedger;
	}

	public void setIsPDLLegal(boolean isPDLLegal) {
		this.isPDLLegal = isPDLLegal;
	}

	public void setIsRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}

	public void setIsScanSkewAdjustSupported(boolean isScanSkewAdjustSupported) {
		this.mIsScanSkewAdjustSupported = isScanSkewAdjustSupported;
	}

	public void setLANMac(String lanMac) {
		this.lanMac = lanMac;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setManualIPAddressInput(boolean manualIPAddressInput) {
		this.manualIPAddressInput = manualIPAddressInput;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setPhoenixEnable(boolean isPhoenixEnable) {
		this.mIsPhoenixEnable = isPhoenixEnable;
	}

	public void setPhoenixSupported(boolean isPhoenixSupported) {
		this.mIsPhoenixSupported = isPhoenixSupported;
	}

	public void setPhoenixVersion(int phoenixVersion) {
		this.mPhoenixVersion = phoenixVersion;
	}

	public void setPrinterModelType(PrinterModelType printerModelType) {
		this.mPrinterModel = printerModelType;
	}

	public void setScanAdfDxHeightMax(int scanAdfDxHeightMax) {
		this.mScanAdfDxHeightMax = scanAdfDxHeightMax;
	}

	public void setScanAdfDxHeightMin(int scanAdfDxHeightMin) {
		this.mScanAdfDxHeightMin = scanAdfDxHeightMin;
	}

	public void setScanAdfDxWidthMax(int scanAdfDxWidthMax) {
		this.mScanAdfDxWidthMax = scanAdfDxWidthMax;
	}

	public void setScanAdfDxWidthMin(int scanAdfDxWidthMin) {
		this.mScanAdfDxWidthMin = scanAdfDxWidthMin;
	}

	public void setScanAdfSxHeightMax(int scanAdfSxHeightMax) {
		this.mScanAdfSxHeightMax = scanAdfSxHeightMax;
	}

	public void setScanAdfSxHeightMin(int scanAdfSxHeightMin) {
		this.mScanAdfSxHeightMin = scanAdfSxHeightMin;
	}

	public void setScanAdfSxWidthMax(int scanAdfSxWidthMax) {
		this.mScanAdfSxWidthMax = scanAdfSxWidthMax;
	}

	public void setScanAdfSxWidthMin(int scanAdfSxWidthMin) {
		this.mScanAdfSxWidthMin = scanAdfSxWidthMin;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setWIDIMac(String widiMac) {
		this.widiMac = widiMac;
	}

	public void setWLANMac(String wlanMac) {
		this.wlanMac = wlanMac;
	}

	public void setWiDiClient(boolean widiRole) {
	}

	public void setWifiDirectConnection(boolean wifiDirectConnection) {
		this.wifiDirectConnection = wifiDirectConnection;
	}

	public void setWifiDirectDeviceName(String deviceName) {
		this.wifiDirectDeviceName = deviceName;
	}

	/**
	 * Clears network identity and Wi-Fi Direct state. Location, capability flags, and ES and GCP
	 * data are kept.
	 */
	public void setWifiPrinterConnectInfoDefaultValue() {
		this.modelName = new String("");
		this.ipAddr = new String("");
		this.nodeName = new String("");
		this.wifiDirectConnection = false;
		this.wifiDirectDeviceName = "";
		this.lanMac = "";
		this.wlanMac = "";
		this.widiMac = "";
		this.serialNo = "";
	}

	/**
	 * Writes to the file indexed by sourceType, so load must have run first. With the
	 * constructors' -1, the array access throws ArrayIndexOutOfBoundsException.
	 */
	protected void store(Context context) {
		this.store(context, BrEnvironment.SharedPref_Print[this.sourceType]);
	}

	/**
	 * Writes every persisted field under the same keys load reads, then commits. The GCP int
	 * selections and sourceType are not stored.
	 */
	protected void store(Context context, String nameShardPref) {
		int refType = this.sourceType;
		SharedPreferences sharedPreferences = context.getSharedPreferences(nameShardPref, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// putString with a null value removes the key, so load would then read "" for that field.
		editor.putString("KeyModelName", this.modelName);
		editor.putString("KeyNodeName", this.nodeName);
		editor.putString("KeyIPAddr", this.ipAddr);
		editor.putString("KeyLocation", this.location);
		editor.putBoolean("KeyHasPS", this.hasPS);
		editor.putBoolean("KeyHasPDL", this.hasPDL);
		editor.putBoolean("KeyHasPDLLaser", this.hasPDLLaser);
		editor.putBoolean("KeyHasPDLInk", this.hasPDLInk);
		editor.putBoolean("KeyIsRotate", this.isRotate);
		editor.putBoolean("KeyIsPDLA3", this.isPDLA3);
		editor.putBoolean("KeyIsPDLB4", this.isPDLB4);
		editor.putBoolean("KeyIsPDLLedger", this.isPDLLedger);
		editor.putBoolean("KeyIsPDLLegal", this.isPDLLegal);
		editor.putBoolean("KeyHasPCL", this.hasPCL);
		editor.putBoolean("KeyHasDuplex", this.hasDuplex);
		editor.putBoolean("KeyHasScanner", this.hasScanner);
		// Model type is stored as its integer. load turns it back with fromValue and then applies
		// the scanner-only promotion.
		editor.putInt("KeyPrinterModelType", this.mPrinterModel.toValue());
		editor.putBoolean("KeyHasMultiFeedErrorSupport", this.hasMultiFeedErrorSupport);
		editor.putBoolean("KeyHasAutoDocumentScan", this.hasAutoDocumentScan);
		editor.putBoolean("KeyHasScanDuplex", this.hasScanDuplex);
		editor.putBoolean("KeyIsColor", this.isColorModel);
		editor.putBoolean("KeyHasES", this.hasES);
		editor.putString("KeyESModelName", this.ESModelName);
		editor.putString("KeyESMac", this.mac);
		editor.putInt("KeyESPrinterModel", this.ESPrinterModel);
		editor.putBoolean("KeyWifiDirectConnection", this.wifiDirectConnection);
		editor.putString("KeyWifiDirectDeviceName", this.wifiDirectDeviceName);
		editor.putString("KeyLanMacAddress", this.lanMac);
		editor.putString("KeyWLanMacAddress", this.wlanMac);
		editor.putString("KeyWidiMacAddress", this.widiMac);
		editor.putBoolean("KeyManualIPAddressInput", this.manualIPAddressInput);
		editor.putInt("KeyScanAdfSxWidthMax", this.mScanAdfSxWidthMax);
		editor.putInt("KeyScanAdfSxHeightMax", this.mScanAdfSxHeightMax);
		editor.putInt("KeyScanAdfDxWidthMax", this.mScanAdfDxWidthMax);
		editor.putInt("KeyScanAdfDxHeightMax", this.mScanAdfDxHeightMax);
		editor.putBoolean("KeyIsScanSkewAdjustSupported", this.mIsScanSkewAdjustSupported);
		editor.putInt("KeyScanAdfSxWidthMin", this.mScanAdfSxWidthMin);
		editor.putInt("KeyScanAdfSxHeightMin", this.mScanAdfSxHeightMin);
		editor.putInt("KeyScanAdfDxWidthMin", this.mScanAdfDxWidthMin);
		editor.putInt("KeyScanAdfDxHeightMin", this.mScanAdfDxHeightMin);
		editor.putBoolean("KeyHasNfc", this.hasNfc);
		editor.putBoolean("KeyIsCornerScanSupported", this.mIsCornerScanSupported);
		editor.putBoolean("KeyPhoenixSupported", this.mIsPhoenixSupported);
		editor.putBoolean("KeyPhoenixEnable", this.mIsPhoenixEnable);
		editor.putInt("KeyPhoenixVersion", this.mPhoenixVersion);
		editor.putString("KeyGCPModelName", this.GCPModelName);
		editor.putString("KeyGCPModelId", this.GCPModelId);
		editor.putInt("KeyGCPSupportContentType", this.GCPSupportContentType);
		editor.putInt("KeyGCPCapsFormat", this.GCPCapsFormat);
		editor.putBoolean("KeyHasGCP", this.hasGCP);
		editor.putBoolean("KeyHasGCPCopies", this.hasGCPCopies);
		editor.putBoolean("KeyHasGCPPaperSize", this.hasGCPPaperSize);
		editor.putBoolean("KeyGCPFormalSupportedModel", this.mGCPFormalSupportedModel);
		// GCP lists go through the encoders, which drop unknown codes (except for density) and
		// reorder paper sizes. A store followed by load can therefore return different lists from
		// the ones stored.
		editor.putString("KeyGCPPaperSizeSupportArray", this.saveGCPPaperSizeListToSharedPreferences(this.GCPPaperSizeSupportList));
		editor.putString("KeyGCPColorSupportArray", this.saveGCPColorListToSharedPreferences(this.GCPColorSupportList));
		editor.putString("KeyGCPDuplxSupportArray", this.saveGCPDuplxListToSharedPreferences(this.GCPDuplxSupportList));
		editor.putString("KeyGCPBorderSupportArray", this.saveGCPBorderListToSharedPreferences(this.GCPBorderSupportList));
		editor.putString("KeyGCPMediaSupportArray", this.saveGCPMediaListToSharedPreferences(this.GCPMediaTypeSupportList));
		editor.putString("KeyGCPFeedModeSupportArray", this.saveGCPFeedModeListToSharedPreferences(this.GCPFeedModeSupportList));
		editor.putString("KeyGCPDensitySupportArray", this.saveGCPDensityListToSharedPreferences(this.GCPDensitySupportList));
		editor.putString("KeySerialNo", this.serialNo);
		// commit blocks until the write finishes. Its boolean result is not checked, so a failed
		// write does not surface from this method.
		editor.commit();
	}

	/**
	 * Copies every device and connection field from another instance, including hasNfc. GCP data
	 * and sourceType are left alone; updateGCPConnectInfo copies the GCP part.
	 */
	protected void updateConnectInfo(PrinterConnectInfo printerConnectInfo) {
		this.serialNo = printerConnectInfo.serialNo;
		this.modelName = printerConnectInfo.modelName;
		this.ipAddr = printerConnectInfo.ipAddr;
		this.nodeName = printerConnectInfo.nodeName;
		this.location = printerConnectInfo.location;
		this.hasPS = printerConnectInfo.hasPS;
		this.hasPDL = printerConnectInfo.hasPDL;
		this.hasPDLLaser = printerConnectInfo.hasPDLLaser;
		this.hasPDLInk = printerConnectInfo.hasPDLInk;
		this.isRotate = printerConnectInfo.isRotate;
		this.isPDLA3 = printerConnectInfo.isPDLA3;
		this.isPDLB4 = printerConnectInfo.isPDLB4;
		this.isPDLLedger = printerConnectInfo.isPDLLedger;
		this.isPDLLegal = printerConnectInfo.isPDLLegal;
		this.hasPCL = printerConnectInfo.hasPCL;
		this.isColorModel = printerConnectInfo.isColorModel;
		this.hasDuplex = printerConnectInfo.hasDuplex;
		this.hasScanner = printerConnectInfo.hasScanner;
		this.mPrinterModel = printerConnectInfo.mPrinterModel;
		this.hasMultiFeedErrorSupport = printerConnectInfo.hasMultiFeedErrorSupport;
		this.hasAutoDocumentScan = printerConnectInfo.hasAutoDocumentScan;
		this.hasScanDuplex = printerConnectInfo.hasScanDuplex;
		this.hasES = printerConnectInfo.hasES;
		this.ESModelName = printerConnectInfo.ESModelName;
		this.mac = printerConnectInfo.mac;
		this.ESPrinterModel = printerConnectInfo.ESPrinterModel;
		this.wifiDirectConnection = printerConnectInfo.wifiDirectConnection;
		this.wifiDirectDeviceName = printerConnectInfo.wifiDirectDeviceName;
		this.lanMac = printerConnectInfo.lanMac;
		this.wlanMac = printerConnectInfo.wlanMac;
		this.widiMac = printerConnectInfo.widiMac;
		this.manualIPAddressInput = printerConnectInfo.manualIPAddressInput;
		this.mScanAdfSxWidthMax = printerConnectInfo.mScanAdfSxWidthMax;
		this.mScanAdfSxHeightMax = printerConnectInfo.mScanAdfSxHeightMax;
		this.mScanAdfDxWidthMax = printerConnectInfo.mScanAdfDxWidthMax;
		this.mScanAdfDxHeightMax = printerConnectInfo.mScanAdfDxHeightMax;
		this.mIsScanSkewAdjustSupported = printerConnectInfo.mIsScanSkewAdjustSupported;
		this.mScanAdfSxWidthMin = printerConnectInfo.mScanAdfSxWidthMin;
		this.mScanAdfSxHeightMin = printerConnectInfo.mScanAdfSxHeightMin;
		this.mScanAdfDxWidthMin = printerConnectInfo.mScanAdfDxWidthMin;
		this.mScanAdfDxHeightMin = printerConnectInfo.mScanAdfDxHeightMin;
		this.mIsCornerScanSupported = printerConnectInfo.mIsCornerScanSupported;
		this.hasNfc = printerConnectInfo.hasNfc;
		this.mIsPhoenixSupported = printerConnectInfo.mIsPhoenixSupported;
		this.mIsPhoenixEnable = printerConnectInfo.mIsPhoenixEnable;
		this.mPhoenixVersion = printerConnectInfo.mPhoenixVersion;
	}

	/**
	 * Copies GCP identity, content type, caps format, capability lists, copies support and the
	 * formal-support flag. The lists are assigned by reference, so both instances then share the
	 * same list objects. hasGCP, hasGCPPaperSize and the int selections are not copied.
	 */
	protected void updateGCPConnectInfo(PrinterConnectInfo printerConnectInfo) {
		this.GCPModelName = printerConnectInfo.getGCPModelName();
		this.GCPModelId = printerConnectInfo.getGCPModelId();
		this.GCPSupportContentType = printerConnectInfo.getGCPSupportContentType();
		this.GCPCapsFormat = printerConnectInfo.getGCPCapsFormat();
		this.GCPPaperSizeSupportList = printerConnectInfo.getGCPPaperSizeSupportList();
		this.GCPColorSupportList = printerConnectInfo.getGCPColorSupportList();
		this.GCPDuplxSupportList = printerConnectInfo.getGCPDuplxSupportList();
		this.GCPBorderSupportList = printerConnectInfo.getGCPBorderSupportList();
		this.GCPMediaTypeSupportList = printerConnectInfo.getGCPMediaTypeSupportList();
		this.GCPFeedModeSupportList = printerConnectInfo.getGCPFeedModeSupportList();
		this.GCPDensitySupportList = printerConnectInfo.getGCPDensitySupportList();
		this.hasGCPCopies = printerConnectInfo.hasGCPCopies();
		this.mGCPFormalSupportedModel = printerConnectInfo.getGcpFormalSupportedModel();
	}

	/**
	 * 0 means no special objects, such as file descriptors, are written.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Serialises fields in the exact order the Parcel constructor reads them, and the boolean
	 * array order is part of that contract. Adding a flag means appending it here, growing the
	 * reader's array, and mapping the same index there.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Index 0 holds hasPS and index 25 holds manualIPAddressInput. The reader assigns bools[i]
		// back in this same order.
		boolean[] bools = new boolean[]{this.hasPS, this.isColorModel, this.hasDuplex, this.hasScanner, this.hasMultiFeedErrorSupport, this.hasAutoDocumentScan, this.hasScanDuplex, this.hasPCL, this.hasES, this.hasPDL, this.isPDLA3, this.isPDLB4, this.isPDLLedger, this.isPDLLegal, this.mIsScanSkewAdjustSupported, this.isRotate, this.hasPDLLaser, this.hasPDLInk, this.mIsCornerScanSupported, this.mIsPhoenixSupported, this.mIsPhoenixEnable, this.hasGCP, this.hasGCPCopies, this.mGCPFormalSupportedModel, this.wifiDirectConnection, this.manualIPAddressInput};
		dest.writeString(this.ipAddr);
		dest.writeString(this.nodeName);
		dest.writeString(this.modelName);
		dest.writeString(this.location);
		dest.writeString(this.ESModelName);
		dest.writeString(this.mac);
		dest.writeString(this.wifiDirectDeviceName);
		dest.writeString(this.lanMac);
		dest.writeString(this.wlanMac);
		dest.writeString(this.widiMac);
		dest.writeInt(this.mPrinterModel.toValue());
		dest.writeInt(this.ESPrinterModel);
		dest.writeInt(this.mScanAdfSxWidthMax);
		dest.writeInt(this.mScanAdfSxHeightMax);
		dest.writeInt(this.mScanAdfDxWidthMax);
		dest.writeInt(this.mScanAdfDxHeightMax);
		dest.writeInt(this.mScanAdfSxWidthMin);
		dest.writeInt(this.mScanAdfSxHeightMin);
		dest.writeInt(this.mScanAdfDxWidthMin);
		dest.writeInt(this.mScanAdfDxHeightMin);
		dest.writeInt(this.mPhoenixVersion);
		dest.writeBooleanArray(bools);
		dest.writeString(this.GCPModelName);
		dest.writeString(this.GCPModelId);
		dest.writeInt(this.GCPSupportContentType);
		dest.writeInt(this.GCPCapsFormat);
		dest.writeList(this.GCPPaperSizeSupportList);
		dest.writeList(this.GCPColorSupportList);
		dest.writeList(this.GCPDuplxSupportList);
		dest.writeList(this.GCPBorderSupportList);
		dest.writeList(this.GCPMediaTypeSupportList);
		dest.writeList(this.GCPFeedModeSupportList);
		dest.writeList(this.GCPDensitySupportList);
		dest.writeString(this.serialNo);
	}
}
