/*
 * Saves and restores the last printer chosen for each print or scan function, with keys built from
 * a per-function prefix, in an APLocationKVS store, and tracks the current Wi-Fi access point by
 * BSSID in shared preferences. The save methods turn the fields of a PrinterConnectInfo, plus the
 * extra settings of a PrintSettingInfo or ScanSettingInfo, into key/value pairs and write them in
 * one putArray call. They then record the chosen connection kind under the prefix plus
 * DeviceSelected. The load methods read that connection kind first, set the connection flags from
 * it, and use it to pick the useDefaultDevice flag for every other key, so the save and load rules
 * must agree. Every method opens its own store and closes it in a finally block, and
 * checkAPLocation shows a toast when the access point has changed and a Wi-Fi log exists for the
 * function.
 */
package com.obvovan.mfc.brprint.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.widget.Toast;

import com.obvovan.mfc.brprint.generic.CheckDeviceTools;
import com.obvovan.mfc.brprint.generic.PrinterConnectInfo;
import com.obvovan.mfc.brprint.generic.PrinterModelType;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.scan.ScanSettingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static. Callers pass a Context and a CheckType code, and getFunctionPrefix maps
 * that code to the key prefix used by every read and write below.
 */
public class APLocationLogAdapter implements APLocationKVSKeys {
    /**
     * Function codes passed as checkType. The switch in getFunctionPrefix uses them as case
     * labels, so they must stay compile-time constants. Codes 5 and 6 are not defined and resolve
     * to the PhotoPrint prefix, like any other unlisted value.
     */
    public class CheckType {
        public static final int PhotoPrint = 0;
        public static final int PDFPrint = 1;
        /**
         * WebPrint resolves to the PDFPrint prefix, so web and PDF printing read and overwrite the
         * same stored keys.
         */
        public static final int WebPrint = 2;
        public static final int Scan = 3;
        public static final int TextPrint = 4;
        public static final int DocPrint = 7;
        public static final int XlsPrint = 8;
        public static final int PptPrint = 9;
    }

    /**
     * Connection kinds, stored as decimal text under the DeviceSelected key. setDeviceStyle copies
     * them one-to-one into a DeviceCheckContent printer type. Wifi (1) is the value used whenever
     * nothing is stored.
     */
    public class ConnectionType {
        public static final int Wifi = 1;
        public static final int ES = 2;
        public static final int Nfc = 3;
        public static final int GCP = 4;
        public static final int WifiDirect = 5;
    }



    /**
     * Shows msg as a long toast only when the BSSID differs from the stored one and the function
     * has a Wi-Fi connection log. Otherwise it returns without any visible effect.
     */
    static public void checkAPLocation(Context context, int checkType, String msg) {
        LastBSSIDChecker checker = new LastBSSIDChecker(context);

        // Returns when the current BSSID matches the stored one, so the message can appear at most
        // once per change of access point.
        if (!checker.isAPChanged()) {
            return;
        }

        // The new BSSID is stored before the log check. A later call on the same network therefore
        // stops at the first test, even if no toast was shown here. In this class only this method
        // stores the BSSID, so the load methods keep reporting a change until it runs.
        checker.saveLastBSSID();
        // The value 1 is ConnectionType.Wifi. hasConnectionLog therefore tests the prefix plus
        // ModelName key, read with the default-device flag true.
        int connectionType = 1;
        if (!hasConnectionLog(context, checkType, connectionType)) {
            return;
        }

        // Toast.makeText needs a thread with a Looper, so this method must be called from such a
        // thread, normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when the stored text is accepted by Boolean.parseBoolean, which means
     * "true" in any letter case. Null, empty or any other text gives false. The store is closed
     * even if the read throws.
     */
    static private boolean checkIfBooleanIsSet(Context context, String key, boolean useDefaultDevice) {
        boolean rv = false;
        APLocationKVS apLocationKVS = new APLocationKVS(context);
        try {
            // The local's name does not limit it; any key passed in is read here, for example
            // DeviceIsNFCModel or WifiDirectConnection from hasConnectionLog.
            String cpv_str_hasES = apLocationKVS.getString(key, useDefaultDevice);
            if (cpv_str_hasES != null) {
                boolean b = Boolean.parseBoolean(cpv_str_hasES);
                if (b) {
                    rv = true;
                }
            }
        } finally {
            apLocationKVS.close();
        }
        return rv;
    }

    /**
     * Returns true only for a non-null, non-empty string. The early returns inside try still run
     * the finally block, so the store is closed on every path.
     */
    static private boolean checkIfStringKeyExists(Context context, String key, boolean useDefaultDevice) {
        boolean rv = false;
        APLocationKVS apLocationKVS = new APLocationKVS(context);
        try {
            String str = apLocationKVS.getString(key, useDefaultDevice);
            if (str == null) {
                return false;
            }
            if ("".equals(str)) {
                return false;
            }
            rv = true;
        } finally {
            apLocationKVS.close();
        }
        return rv;
    }

    /**
     * Widens each stored byte to an int with sign extension, so byte 0x7F gives 127 but byte 0xC8
     * gives -56. A null blob yields an empty list rather than null, so the GCP list setters always
     * receive a list.
     */
    static private List getBlobToIntArray(byte[] arrayBlob) {
        List<Integer> intArray = new ArrayList();
        if (arrayBlob != null) {
            for (int i = 0; i < arrayBlob.length; ++i) {
                intArray.add((int) arrayBlob[i]);
            }
        }
        return intArray;
    }

    /**
     * Fills a DeviceCheckContent from the stored data for one function. Node name and IP address
     * are always read with the default-device flag true, whatever connection was chosen. A value
     * that comes back null leaves the target's field as it was. The stored connection kind is
     * applied last and sets the connection flags and printer type.
     */
    static public void getDeviceCheckContent(Context context, CheckDeviceTools.DeviceCheckContent targetDeviceCheckContent, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);
        APLocationKVS apLocationKVS = new APLocationKVS(context);
        try {
            // Unlike loadPrintSetting, which picks the flag from the stored connection, this read
            // is fixed to the default section.
            String str_nodeName = apLocationKVS.getString(functionPrefix + "NodeName", true);
            if (str_nodeName != null) {
                targetDeviceCheckContent.setNodeName(str_nodeName);
            }

            String str_ipAddress = apLocationKVS.getString(functionPrefix + "IpAddress", true);
            if (str_ipAddress != null) {
                targetDeviceCheckContent.setIpAdd(str_ipAddress);
            }

            // The MAC is read with the flag false regardless of function or connection.
            String cpv_key_mac = functionPrefix + "ESMac";
            // saveScanSetting writes no ESMac key. For Scan the MAC is therefore set to an empty
            // string instead of being read.
            if (checkType == CheckType.Scan) {
                targetDeviceCheckContent.setMac("");
            } else {
                String cpv_str_mac = apLocationKVS.getString(cpv_key_mac, false);
                if (cpv_str_mac != null) {
                    targetDeviceCheckContent.setMac(cpv_str_mac);
                }
            }

            String cpv_key_selectedDevice = functionPrefix + "DeviceSelected";
            // The full key, prefix plus DeviceSelected, is passed. The helper reads it with the
            // flag false, the section saveSelectedDeviceConnection writes to.
            int selectedConnection = loadSelectedDeviceConnection(apLocationKVS, cpv_key_selectedDevice);
            setDeviceStyle(selectedConnection, targetDeviceCheckContent);
        } finally {
            apLocationKVS.close();
        }
    }

    /**
     * Maps a CheckType code to the key prefix. The default label shares the PhotoPrint branch, so
     * any unlisted value, for example 5, 6 or -1, gives "PhotoPrint" and uses the photo keys.
     */
    static private String getFunctionPrefix(int checkType) {
        String functionPrefix;
        switch (checkType) {
            default:
            case CheckType.PhotoPrint:
                functionPrefix = "PhotoPrint";
                break;
            case CheckType.PDFPrint:
            case CheckType.WebPrint:
                functionPrefix = "PDFPrint";
                break;
            case CheckType.TextPrint:
                functionPrefix = "TextPrint";
                break;
            case CheckType.Scan:
                functionPrefix = "Scan";
                break;
            case CheckType.DocPrint:
                functionPrefix = "MsOfficeWordPrint";
                break;
            case CheckType.XlsPrint:
                functionPrefix = "MsOfficeExcelPrint";
                break;
            case CheckType.PptPrint:
                functionPrefix = "MsOfficePowerPointPrint";
                break;
        }
        return functionPrefix;
    }

    /**
     * Packs each element into one byte with Integer.byteValue, keeping only the low 8 bits. For
     * example, 300 becomes 44, and 200 becomes -56, which getBlobToIntArray reads back as -56.
     * Elements must be Integer objects: the cast throws ClassCastException otherwise, and a null
     * element throws NullPointerException on unboxing. A null list gives an empty array.
     */
    static private byte[] getIntArrayToBlob(List iList) {
        byte[] outputByteArray;
        if (iList != null) {
            int i = 0;
            int count = iList.size();
            outputByteArray = new byte[count];
            for (i = 0; i < count; i++) {
                outputByteArray[i] = ((Integer) iList.get(i)).byteValue();
            }
        } else {
            outputByteArray = new byte[0];
        }
        return outputByteArray;
    }

    /**
     * Reports whether a log exists for the function and connection kind by testing one marker key.
     * It checks the GCP or ES model name for those kinds, the DeviceIsNFCModel or
     * WifiDirectConnection flag for Nfc and Wi-Fi Direct, and the plain ModelName for Wifi and any
     * other value. Only that last case reads with the default-device flag true, the section
     * savePrintSetting uses for a printer with none of the other four kinds.
     */
    static public boolean hasConnectionLog(Context context, int checkType, int connectionType) {
        boolean rv = false;
        final String functionPrefix = getFunctionPrefix(checkType);

        if (connectionType == ConnectionType.GCP) {
            rv = checkIfStringKeyExists(context, functionPrefix + "GCPModelName", false);
        } else if (connectionType == ConnectionType.ES) {
            rv = checkIfStringKeyExists(context, functionPrefix + "ESModelName", false);
        } else if (connectionType == ConnectionType.Nfc) {
            rv = checkIfBooleanIsSet(context, functionPrefix + "DeviceIsNFCModel", false);
        } else if (connectionType == ConnectionType.WifiDirect) {
            rv = checkIfBooleanIsSet(context, functionPrefix + "WifiDirectConnection", false);
        } else {
            rv = checkIfStringKeyExists(context, functionPrefix + "ModelName", true);
        }
        return rv;
    }

    /**
     * Returns whatever APLocationKVS.exist reports for a fresh store instance; no prefix or key is
     * involved. The value is taken before the finally block closes the store.
     */
    static public boolean isWifiConnectionSaved(Context context) {
        APLocationKVS apLocationKVS = new APLocationKVS(context);
        try {
            return apLocationKVS.exist();
        } finally {
            apLocationKVS.close();
        }
    }

    /**
     * Public entry point that resolves the prefix from the CheckType code. The private overload
     * does the reading.
     */
    static public void loadPrintSetting(Context context, PrintSettingInfo targetPrintSetting, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);
        loadPrintSetting(context, functionPrefix, targetPrintSetting);
    }

    /**
     * Restores a PrintSettingInfo from the store. A setter runs only when its key gives a non-null
     * value, so fields with nothing stored keep whatever the caller had set. Numeric keys go
     * through Integer.parseInt. A stored value that is not a decimal integer therefore throws
     * NumberFormatException out of this method, after the store has been closed.
     */
    static private void loadPrintSetting(Context context, String functionPrefix, PrintSettingInfo targetPrintSetting) {
        LastBSSIDChecker checker = new LastBSSIDChecker(context);

        // On a new access point, the target is told not to update its last selection. The stored
        // BSSID is not changed here, so this repeats on every load until checkAPLocation stores
        // the new value.
        if (checker.isAPChanged()) {
            targetPrintSetting.suppressLastSelectionUpdate();
        }

        APLocationKVS apLocationKVS = new APLocationKVS(context);

        try {
            String str_printerModelType;
            String cpv_key_selectedDevice = functionPrefix + "DeviceSelected";
            // Read first, because both the connection flags and the section used for all remaining
            // keys depend on it.
            int selectedConnection = loadSelectedDeviceConnection(apLocationKVS, cpv_key_selectedDevice);
            setDeviceStyle(selectedConnection, targetPrintSetting);

            boolean useDefaultDevice = true;
            // Must match the rule in savePrintSetting, which writes with the flag false when the
            // printer has ES, Nfc or GCP or uses Wi-Fi Direct. If the rules differ, the keys are
            // read from the other section. Example: a stored DeviceSelected of 2 (ES) makes every
            // later key read with false.
            if (selectedConnection == ConnectionType.Nfc || selectedConnection == ConnectionType.GCP ||
                    selectedConnection == ConnectionType.ES || selectedConnection == ConnectionType.WifiDirect) {
                useDefaultDevice = false;
            }

            // From here on the flag chosen above applies to every key, including the ES and GCP
            // ones.
            String cpv_str_modelName = apLocationKVS.getString(functionPrefix + "ModelName", useDefaultDevice);
            if (cpv_str_modelName != null) {
                targetPrintSetting.setModelName(cpv_str_modelName);
            }
            String str_nodeName = apLocationKVS.getString(functionPrefix + "NodeName", useDefaultDevice);
            if (str_nodeName != null) {
                targetPrintSetting.setNodeName(str_nodeName);
            }
            String str_ipAddress = apLocationKVS.getString(functionPrefix + "IpAddress", useDefaultDevice);
            if (str_ipAddress != null) {
                targetPrintSetting.setIpAddr(str_ipAddress);
            }
            String str_location = apLocationKVS.getString(functionPrefix + "Location", useDefaultDevice);
            if (str_location != null) {
                targetPrintSetting.setLocation(str_location);
            }

            String str_wifiDirectDeviceName = apLocationKVS.getString(functionPrefix + "WifiDirectDeviceName", useDefaultDevice);
            if (str_wifiDirectDeviceName != null) {
                targetPrintSetting.setWifiDirectDeviceName(str_wifiDirectDeviceName);
            }

            String cpv_LANMacAddress = apLocationKVS.getString(functionPrefix + "LANMacAddress", useDefaultDevice);
            if (cpv_LANMacAddress != null) {
                targetPrintSetting.setLANMac(cpv_LANMacAddress);
            }
            String cpv_WLANMacAddress = apLocationKVS.getString(functionPrefix + "WLANMacAddress", useDefaultDevice);
            if (cpv_WLANMacAddress != null) {
                targetPrintSetting.setWLANMac(cpv_WLANMacAddress);
            }
            String cpv_WIDIMacAddress = apLocationKVS.getString(functionPrefix + "WIDIMacAddress", useDefaultDevice);
            if (cpv_WIDIMacAddress != null) {
                targetPrintSetting.setWIDIMac(cpv_WIDIMacAddress);
            }

            // Stored as the integer from PrinterModelType.toValue and rebuilt here with fromValue.
            // A non-numeric value throws in parseInt.
            str_printerModelType = apLocationKVS.getString(functionPrefix + "PrinterModelType", useDefaultDevice);
            if (str_printerModelType != null) {
                targetPrintSetting.setPrinterModelType(PrinterModelType.fromValue(Integer.parseInt(str_printerModelType)));
            }
            // The variable is reused for a second key, and this value is parsed as a boolean
            // rather than an integer.
            str_printerModelType = apLocationKVS.getString(functionPrefix + "ManualIPAddressInput", useDefaultDevice);
            if (str_printerModelType != null) {
                targetPrintSetting.setManualIPAddressInput(Boolean.parseBoolean(str_printerModelType));
            }
            String str_serialNumber = apLocationKVS.getString(functionPrefix + "SerialNumber", useDefaultDevice);
            if (str_serialNumber != null) {
                targetPrintSetting.setSerialNo(str_serialNumber);
            }

            String cpv_str_hasPS = apLocationKVS.getString(functionPrefix + "HasPS", useDefaultDevice);
            if (cpv_str_hasPS != null) {
                targetPrintSetting.setHasPS(Boolean.parseBoolean(cpv_str_hasPS));
            }
            String cpv_str_hasPCL = apLocationKVS.getString(functionPrefix + "HasPCL", useDefaultDevice);
            if (cpv_str_hasPCL != null) {
                targetPrintSetting.setHasPCL(Boolean.parseBoolean(cpv_str_hasPCL));
            }
            String cpv_str_hasPDL = apLocationKVS.getString(functionPrefix + "HasPDL", useDefaultDevice);
            if (cpv_str_hasPDL != null) {
                targetPrintSetting.setHasPDL(Boolean.parseBoolean(cpv_str_hasPDL));
            }
            String cpv_str_hasPDLLaser = apLocationKVS.getString(functionPrefix + "HasPDLLaser", useDefaultDevice);
            if (cpv_str_hasPDLLaser != null) {
                targetPrintSetting.setHasPDLLaser(Boolean.parseBoolean(cpv_str_hasPDLLaser));
            }
            String cpv_str_hasPDLInk = apLocationKVS.getString(functionPrefix + "HasPDLInk", useDefaultDevice);
            if (cpv_str_hasPDLInk != null) {
                targetPrintSetting.setHasPDLInk(Boolean.parseBoolean(cpv_str_hasPDLInk));
            }
            String cpv_str_hasPDLRotate = apLocationKVS.getString(functionPrefix + "HasPDLRotate", useDefaultDevice);
            if (cpv_str_hasPDLRotate != null) {
                targetPrintSetting.setIsRotate(Boolean.parseBoolean(cpv_str_hasPDLRotate));
            }
            String cpv_str_hasPDLA3 = apLocationKVS.getString(functionPrefix + "HasPDLA3", useDefaultDevice);
            if (cpv_str_hasPDLA3 != null) {
                targetPrintSetting.setIsPDLA3(Boolean.parseBoolean(cpv_str_hasPDLA3));
            }
            String cpv_str_hasPDLB4 = apLocationKVS.getString(functionPrefix + "HasPDLB4", useDefaultDevice);
            if (cpv_str_hasPDLB4 != null) {
                targetPrintSetting.setIsPDLB4(Boolean.parseBoolean(cpv_str_hasPDLB4));
            }
            String cpv_str_hasPDLLedger = apLocationKVS.getString(functionPrefix + "HasPDLLedger", useDefaultDevice);
            if (cpv_str_hasPDLLedger != null) {
                targetPrintSetting.setIsPDLLedger(Boolean.parseBoolean(cpv_str_hasPDLLedger));
            }
            String cpv_str_hasPDLLegal = apLocationKVS.getString(functionPrefix + "HasPDLLegal", useDefaultDevice);
            if (cpv_str_hasPDLLegal != null) {
                targetPrintSetting.setIsPDLLegal(Boolean.parseBoolean(cpv_str_hasPDLLegal));
            }

            String cpv_str_hasScanner = apLocationKVS.getString(functionPrefix + "DeviceSupportScanner", useDefaultDevice);
            if (cpv_str_hasScanner != null) {
                targetPrintSetting.setHasScanner(Boolean.parseBoolean(cpv_str_hasScanner));
            }

            String cpv_str_hasColor = apLocationKVS.getString(functionPrefix + "HasColor", useDefaultDevice);
            if (cpv_str_hasColor != null) {
                targetPrintSetting.setIsColorModel(Boolean.parseBoolean(cpv_str_hasColor));
            }

            String cpv_str_hasDuplex = apLocationKVS.getString(functionPrefix + "HasDuplex", useDefaultDevice);
            if (cpv_str_hasDuplex != null) {
                targetPrintSetting.setHasDuplex(Boolean.parseBoolean(cpv_str_hasDuplex));
            }

            // Here ESMac follows the chosen section, while getDeviceCheckContent always reads it
            // with the flag false.
            String cpv_str_mac = apLocationKVS.getString(functionPrefix + "ESMac", useDefaultDevice);
            if (cpv_str_mac != null) {
                targetPrintSetting.setMac(cpv_str_mac);
            }

            // ES model name and printer model are restored even for non-ES connections whenever
            // the chosen section holds them.
            String cpv_str_esModelName = apLocationKVS.getString(functionPrefix + "ESModelName", useDefaultDevice);
            if (cpv_str_esModelName != null) {
                targetPrintSetting.setESModelName(cpv_str_esModelName);
            }
            String cpv_str_esPrinterModel = apLocationKVS.getString(functionPrefix + "ESPrinterModel", useDefaultDevice);
            if (cpv_str_esPrinterModel != null) {
                targetPrintSetting.setESPrinterModel(Integer.parseInt(cpv_str_esPrinterModel));
            }
            //GCP
            String cpv_str_gcpModelName = apLocationKVS.getString(functionPrefix + "GCPModelName", useDefaultDevice);
            if (cpv_str_gcpModelName != null) {
                targetPrintSetting.setGCPModelName(cpv_str_gcpModelName);
            }
            String cpv_str_gcpModelId = apLocationKVS.getString(functionPrefix + "GCPModelId", useDefaultDevice);
            if (cpv_str_gcpModelId != null) {
                targetPrintSetting.setGCPModelId(cpv_str_gcpModelId);
            }
            String cpv_str_gcpCapsFormat = apLocationKVS.getString(functionPrefix + "GCPCapsFormat", useDefaultDevice);
            if (cpv_str_gcpCapsFormat != null) {
                targetPrintSetting.setGCPCapsFormat(Integer.parseInt(cpv_str_gcpCapsFormat));
            }
            String cpv_str_hasGcpCopies = apLocationKVS.getString(functionPrefix + "GCPHasCopies", useDefaultDevice);
            if (cpv_str_hasGcpCopies != null) {
                targetPrintSetting.setHasGCPCopies(Boolean.parseBoolean(cpv_str_hasGcpCopies));
            }
            String cpv_str_hasGcpPaperSize = apLocationKVS.getString(functionPrefix + "GCPHasPaperSize", useDefaultDevice);
            if (cpv_str_hasGcpPaperSize != null) {
                targetPrintSetting.setHasGCPPaperSize(Boolean.parseBoolean(cpv_str_hasGcpPaperSize));
            }
            String cpv_str_gcpContentType = apLocationKVS.getString(functionPrefix + "GCPSupportContentType", useDefaultDevice);
            if (cpv_str_gcpContentType != null) {
                targetPrintSetting.setGCPSupportContentType(Integer.parseInt(cpv_str_gcpContentType));
            }

            // The blob keys are applied without a null test: a null blob becomes an empty list, so
            // these setters run on every load and replace the target's lists. The string keys
            // above behave differently.
            targetPrintSetting.setGCPPaperSizeSupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPPaperSizeSupportArray", useDefaultDevice)));
            targetPrintSetting.setGCPColorSupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPColorSupportArray", useDefaultDevice)));
            targetPrintSetting.setGCPDuplxSupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPDuplexSupportArray", useDefaultDevice)));
            targetPrintSetting.setGCPBorderSupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPBorderSupportArray", useDefaultDevice)));
            targetPrintSetting.setGCPMediaTypeSupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPMediaSupportArray", useDefaultDevice)));
            targetPrintSetting.setGCPFeedModeSupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPFeedModeSupportArray", useDefaultDevice)));
            targetPrintSetting.setGCPDensitySupportList(getBlobToIntArray(apLocationKVS.getBlob(functionPrefix + "GCPDensitySupportArray", useDefaultDevice)));

            String cpv_str_paperSize = apLocationKVS.getString(functionPrefix + "PaperSize", useDefaultDevice);
            if (cpv_str_paperSize != null) {
                targetPrintSetting.setPaperSize(Integer.parseInt(cpv_str_paperSize));
            }
            String cpv_str_copies = apLocationKVS.getString(functionPrefix + "Copies", useDefaultDevice);
            if (cpv_str_copies != null) {
                targetPrintSetting.setCopies(Integer.parseInt(cpv_str_copies));
            }
            String cpv_str_layout = apLocationKVS.getString(functionPrefix + "Layout", useDefaultDevice);
            if (cpv_str_layout != null) {
                targetPrintSetting.setLayout(Integer.parseInt(cpv_str_layout));
            }
            // The Quality key holds the DPI value; savePrintSetting writes getDpi under it.
            String cpv_str_dpi = apLocationKVS.getString(functionPrefix + "Quality", useDefaultDevice);
            if (cpv_str_dpi != null) {
                targetPrintSetting.setDpi(Integer.parseInt(cpv_str_dpi));
            }
            String cpv_str_paperBorder = apLocationKVS.getString(functionPrefix + "PaperBorder", useDefaultDevice);
            if (cpv_str_paperBorder != null) {
                targetPrintSetting.setPaperBorder((Integer.parseInt(cpv_str_paperBorder)));
            }
            String cpv_str_media = apLocationKVS.getString(functionPrefix + "Media", useDefaultDevice);
            if (cpv_str_media != null) {
                targetPrintSetting.setMedia((Integer.parseInt(cpv_str_media)));
            }
            String cpv_str_duplex = apLocationKVS.getString(functionPrefix + "Duplex", useDefaultDevice);
            if (cpv_str_duplex != null) {
                targetPrintSetting.setDuplex((Integer.parseInt(cpv_str_duplex)));
            }
            String cpv_str_color = apLocationKVS.getString(functionPrefix + "Color", useDefaultDevice);
            if (cpv_str_color != null) {
                targetPrintSetting.setColor((Integer.parseInt(cpv_str_color)));
            }

            // ES density and feed mode may hold -1, written by saveESPrintDefaultSetting and by
            // the fallback branch of savePrintSetting. That value is passed to the setters as it
            // is.
            String cpv_str_ESDensity = apLocationKVS.getString(functionPrefix + "ESDensity", useDefaultDevice);
            if (cpv_str_ESDensity != null) {
                targetPrintSetting.setDensity((Integer.parseInt(cpv_str_ESDensity)));
            }
            String cpv_str_ESFeedMode = apLocationKVS.getString(functionPrefix + "ESFeedMode", useDefaultDevice);
            if (cpv_str_ESFeedMode != null) {
                targetPrintSetting.setFeedMode((Integer.parseInt(cpv_str_ESFeedMode)));
            }
            // Only text that Boolean.parseBoolean accepts as true turns slow-dry printing on; any
            // other stored text turns it off.
            String cpv_str_slowDryColorPrint = apLocationKVS.getString(functionPrefix + "SlowDryColorPrint", useDefaultDevice);
            if (cpv_str_slowDryColorPrint != null) {
                boolean b = Boolean.parseBoolean(cpv_str_slowDryColorPrint);
                targetPrintSetting.setSlowDryPrint(b);
            }
        } finally {
            apLocationKVS.close();
        }
    }

    /**
     * Public entry point that resolves the prefix. Callers normally pass CheckType.Scan, but any
     * code is accepted and mapped.
     */
    static public void loadScanSetting(Context context, ScanSettingInfo targetScanSetting, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);
        loadScanSetting(context, functionPrefix, targetScanSetting);
    }

    /**
     * Scan counterpart of the print loader. Only non-null values overwrite the target's fields,
     * and unparsable numbers throw after the store is closed.
     */
    static private void loadScanSetting(Context context, String functionPrefix, ScanSettingInfo targetScanSetting) {
        LastBSSIDChecker checker = new LastBSSIDChecker(context);

        if (checker.isAPChanged()) {
            targetScanSetting.suppressLastSelectionUpdate();
        }

        APLocationKVS apLocationKVS = new APLocationKVS(context);
        try {
            String str_printerModelType;
            String cpv_key_selectedDevice = functionPrefix + "DeviceSelected";
            int selectedConnection = loadSelectedDeviceConnection(apLocationKVS, cpv_key_selectedDevice);
            setDeviceStyle(selectedConnection, targetScanSetting);

            boolean useDefaultDevice = true;
            // Only Nfc and Wi-Fi Direct move scan keys out of the default section, matching
            // saveScanSetting. ES and GCP scans stay in the default section, unlike prints.
            if (selectedConnection == ConnectionType.Nfc || selectedConnection == ConnectionType.WifiDirect) {
                useDefaultDevice = false;
            }

            // The identity keys read here are the same names the print loader uses. They differ
            // only by prefix, so scan and print data stay apart.
            String str_modelName = apLocationKVS.getString(functionPrefix + "ModelName", useDefaultDevice);
            if (str_modelName != null) {
                targetScanSetting.setModelName(str_modelName);
            }
            String str_nodeName = apLocationKVS.getString(functionPrefix + "NodeName", useDefaultDevice);
            if (str_nodeName != null) {
                targetScanSetting.setNodeName(str_nodeName);
            }
            String str_ipAddress = apLocationKVS.getString(functionPrefix + "IpAddress", useDefaultDevice);
            if (str_ipAddress != null) {
                targetScanSetting.setIpAddr(str_ipAddress);
            }
            String str_location = apLocationKVS.getString(functionPrefix + "Location", useDefaultDevice);
            if (str_location != null) {
                targetScanSetting.setLocation(str_location);
            }

            String cpv_str_hasScanner = apLocationKVS.getString(functionPrefix + "DeviceSupportScanner", useDefaultDevice);
            if (cpv_str_hasScanner != null) {
                targetScanSetting.setHasScanner(Boolean.parseBoolean(cpv_str_hasScanner));
            }
            String str_wifiDirectDeviceName = apLocationKVS.getString(functionPrefix + "WifiDirectDeviceName", useDefaultDevice);
            if (str_wifiDirectDeviceName != null) {
                targetScanSetting.setWifiDirectDeviceName(str_wifiDirectDeviceName);
            }

            String str_LANMacAddress = apLocationKVS.getString(functionPrefix + "LANMacAddress", useDefaultDevice);
            if (str_LANMacAddress != null) {
                targetScanSetting.setLANMac(str_LANMacAddress);
            }
            String str_WLANMacAddress = apLocationKVS.getString(functionPrefix + "WLANMacAddress", useDefaultDevice);
            if (str_WLANMacAddress != null) {
                targetScanSetting.setWLANMac(str_WLANMacAddress);
            }
            String str_WIDIMacAddress = apLocationKVS.getString(functionPrefix + "WIDIMacAddress", useDefaultDevice);
            if (str_WIDIMacAddress != null) {
                targetScanSetting.setWIDIMac(str_WIDIMacAddress);
            }

            str_printerModelType = apLocationKVS.getString(functionPrefix + "PrinterModelType", useDefaultDevice);
            if (str_printerModelType != null) {
                targetScanSetting.setPrinterModelType(PrinterModelType.fromValue(Integer.parseInt(str_printerModelType)));
            }
            str_printerModelType = apLocationKVS.getString(functionPrefix + "ManualIPAddressInput", useDefaultDevice);
            if (str_printerModelType != null) {
                targetScanSetting.setManualIPAddressInput(Boolean.parseBoolean(str_printerModelType));
            }
            String cpv_str_serialNumber = apLocationKVS.getString(functionPrefix + "SerialNumber", useDefaultDevice);
            if (cpv_str_serialNumber != null) {
                targetScanSetting.setSerialNo(cpv_str_serialNumber);
            }

            String cpv_str_cornerType = apLocationKVS.getString(functionPrefix + "CornerType", useDefaultDevice);
            if (cpv_str_cornerType != null) {
                targetScanSetting.setCornerType(Integer.parseInt(cpv_str_cornerType));
            }
            String cpv_str_scanType = apLocationKVS.getString(functionPrefix + "Type", useDefaultDevice);
            if (cpv_str_scanType != null) {
                targetScanSetting.setScanType(Integer.parseInt(cpv_str_scanType));
            }

            // The shared PaperSize key is passed to setScanPaperSizeForAuto, the counterpart of
            // the getter saveScanSetting writes it from.
            String cpv_str_paperSize = apLocationKVS.getString(functionPrefix + "PaperSize", useDefaultDevice);
            if (cpv_str_paperSize != null) {
                targetScanSetting.setScanPaperSizeForAuto((Integer.parseInt(cpv_str_paperSize)));
            }
            String cpv_str_duplexType = apLocationKVS.getString(functionPrefix + "DuplexType", useDefaultDevice);
            if (cpv_str_duplexType != null) {
                targetScanSetting.setDuplexType((Integer.parseInt(cpv_str_duplexType)));
            }
            String cpv_str_maxCapabilityScan = apLocationKVS.getString(functionPrefix + "MaxCapabilityScan", useDefaultDevice);
            if (cpv_str_maxCapabilityScan != null) {
                targetScanSetting.setMaxCapabilityScan(Boolean.parseBoolean(cpv_str_maxCapabilityScan));
            }
            String cpv_str_paperSource = apLocationKVS.getString(functionPrefix + "PaperSource", useDefaultDevice);
            if (cpv_str_paperSource != null) {
                targetScanSetting.setPaperSource((Integer.parseInt(cpv_str_paperSource)));
            }

            // Stored as boolean text and handed to the setter as 1 or 0. "true" gives 1; "false"
            // or any other text gives 0.
            String cpv_str_enable_duplex = apLocationKVS.getString(functionPrefix + "EnableDuplex", useDefaultDevice);
            if (cpv_str_enable_duplex != null) {
                boolean enable_duplex = Boolean.parseBoolean(cpv_str_enable_duplex);
                targetScanSetting.setEnableDuplex(enable_duplex ? 1 : 0);
            }

            // Same conversion as EnableDuplex: only text that Boolean.parseBoolean accepts as true
            // gives 1.
            String cpv_str_enable_auto_scan = apLocationKVS.getString(functionPrefix + "EnableAutoScan", useDefaultDevice);
            if (cpv_str_enable_auto_scan != null) {
                boolean enable_auto_scan = Boolean.parseBoolean(cpv_str_enable_auto_scan);
                targetScanSetting.setEnableAutoScan(enable_auto_scan ? 1 : 0);
            }

            String cpv_str_default_scan_papersize = apLocationKVS.getString(functionPrefix + "DefaultScanPaperSize", useDefaultDevice);
            if (cpv_str_default_scan_papersize != null) {
                targetScanSetting.setDefaultScanPaperSize((Integer.parseInt(cpv_str_default_scan_papersize)));
            }
        } finally {
            apLocationKVS.close();
        }
    }

    /**
     * Reads with the default-device flag always false, the section saveSelectedDeviceConnection
     * writes to. With nothing stored it returns Wifi (1). A non-numeric value throws
     * NumberFormatException to the caller, whose finally block closes the store.
     */
    static private int loadSelectedDeviceConnection(APLocationKVS apLocationKVS, String functionPrefix) {
        String cpv_key_selectedDevice = functionPrefix;       //Ex: PhotoPrint + DeviceSelected
        int connection = ConnectionType.Wifi;
        String cpv_str_selectedDevice = apLocationKVS.getString(cpv_key_selectedDevice, false);
        if (cpv_str_selectedDevice != null) {
            connection = Integer.parseInt(cpv_str_selectedDevice);
        }
        return connection;
    }

    /**
     * Records a printer's connection data for a function from a plain PrinterConnectInfo. Scan
     * goes to the scan writer and every other code to the print writer. Unless the object is in
     * fact a PrintSettingInfo or ScanSettingInfo, those writers store their fallback job settings:
     * -1 for print, and 0 or false for scan.
     */
    static public void saveDeviceConnectionDefaultSetting(Context context, PrinterConnectInfo printerConnectInfo, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);

        if (checkType == CheckType.Scan) {
            saveScanSetting(context, functionPrefix, printerConnectInfo);
        } else {
            savePrintSetting(context, functionPrefix, printerConnectInfo);
        }
    }

    /**
     * Writes only the ES-related keys and resets ES density and feed mode to -1. Other stored
     * fields and DeviceSelected are left as they were. All pairs go to the store in a single
     * putArray call after the list is built.
     */
    static public void saveESPrintDefaultSetting(Context context, PrinterConnectInfo printerConnectInfo, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);
        APLocationKVS kvs2 = new APLocationKVS(context);
        try {
            List list2 = new ArrayList<>();

            // The -1 values are passed through unchanged by loadPrintSetting to setDensity and
            // setFeedMode.
            list2.add(new Pair<>(functionPrefix + "ESDensity", String.valueOf(-1)));
            list2.add(new Pair<>(functionPrefix + "ESFeedMode", String.valueOf(-1)));
            boolean useDefaultDevice = true;
            // hasConnectionLog opens a second store instance while kvs2 is still open.
            // DeviceIsESModel is written only when the function has no Wi-Fi log, meaning its
            // ModelName key in the default section is null or empty.
            if (!hasConnectionLog(context, checkType, ConnectionType.Wifi)) {
                list2.add(new Pair<>(functionPrefix + "DeviceIsESModel", String.valueOf(printerConnectInfo.hasES())));
            }
            list2.add(new Pair<>(functionPrefix + "ESModelName", printerConnectInfo.getESModelName()));
            list2.add(new Pair<>(functionPrefix + "ESMac", printerConnectInfo.getMac()));
            list2.add(new Pair<>(functionPrefix + "ESPrinterModel", String.valueOf(printerConnectInfo.getESPrinterModel())));
            // Same section test as savePrintSetting: any of ES, Nfc, GCP or Wi-Fi Direct sends the
            // pairs to the non-default section.
            if (printerConnectInfo.hasES() || printerConnectInfo.hasNfc() || printerConnectInfo.hasGCP() || printerConnectInfo.isWifiDirectConnection()) {
                useDefaultDevice = false;
            }
            kvs2.putArray(list2, useDefaultDevice);
        } finally {
            kvs2.close();
        }
    }

    /**
     * Public entry point for a full PrintSettingInfo, whose job settings are stored, not the
     * fallbacks.
     */
    static public void savePrintSetting(Context context, PrintSettingInfo printSettingInfo, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);
        savePrintSetting(context, functionPrefix, printSettingInfo);
    }

    /**
     * Writes the printer's connection and capability fields, then either the job settings of a
     * PrintSettingInfo or fixed fallbacks, all in one putArray call. The connection kind follows
     * in a separate put. Boolean and integer fields are stored as String.valueOf text, which the
     * loaders parse back with parseBoolean and parseInt.
     */
    static private void savePrintSetting(Context context, String functionPrefix, PrinterConnectInfo printerConnectInfo) {
        APLocationKVS kvs = new APLocationKVS(context);
        try {
            List list = new ArrayList<>();
            // These four flags record the printer's own state. The loaders instead set the flags
            // from DeviceSelected, so only one of them is true after a reload.
            list.add(new Pair<>(functionPrefix + "DeviceIsESModel", String.valueOf((printerConnectInfo.hasES()))));
            list.add(new Pair<>(functionPrefix + "DeviceIsNFCModel", String.valueOf((printerConnectInfo.hasNfc()))));
            list.add(new Pair<>(functionPrefix + "DeviceIsGCP", String.valueOf((printerConnectInfo.hasGCP()))));
            list.add(new Pair<>(functionPrefix + "DeviceSupportScanner", String.valueOf((printerConnectInfo.hasScanner()))));

            list.add(new Pair<>(functionPrefix + "WifiDirectConnection", String.valueOf((printerConnectInfo.isWifiDirectConnection()))));

            list.add(new Pair<>(functionPrefix + "ModelName", printerConnectInfo.getModelName()));
            list.add(new Pair<>(functionPrefix + "NodeName", printerConnectInfo.getNodeName()));
            list.add(new Pair<>(functionPrefix + "IpAddress", printerConnectInfo.getIpAddr()));
            list.add(new Pair<>(functionPrefix + "Location", printerConnectInfo.getLocation()));


            list.add(new Pair<>(functionPrefix + "WifiDirectDeviceName", printerConnectInfo.getWifiDirectDeviceName()));
            list.add(new Pair<>(functionPrefix + "LANMacAddress", printerConnectInfo.getLANMac()));
            list.add(new Pair<>(functionPrefix + "WLANMacAddress", printerConnectInfo.getWLANMac()));
            list.add(new Pair<>(functionPrefix + "WIDIMacAddress", printerConnectInfo.getWIDIMac()));
            // getPrinterModelType must return a non-null value, since toValue is called on it
            // directly. The loaders rebuild the type with PrinterModelType.fromValue.
            list.add(new Pair<>(functionPrefix + "PrinterModelType", String.valueOf(printerConnectInfo.getPrinterModelType().toValue())));
            list.add(new Pair<>(functionPrefix + "ManualIPAddressInput", String.valueOf(printerConnectInfo.isManualIPAddressInput())));
            list.add(new Pair<>(functionPrefix + "SerialNumber", printerConnectInfo.getSerialNo()));

            list.add(new Pair<>(functionPrefix + "HasPS", String.valueOf((printerConnectInfo.hasPS()))));
            list.add(new Pair<>(functionPrefix + "HasPCL", String.valueOf((printerConnectInfo.hasPCL()))));
            list.add(new Pair<>(functionPrefix + "HasPDL", String.valueOf((printerConnectInfo.hasPDL()))));
            list.add(new Pair<>(functionPrefix + "HasPDLLaser", String.valueOf((printerConnectInfo.hasPDLLaser()))));
            list.add(new Pair<>(functionPrefix + "HasPDLInk", String.valueOf((printerConnectInfo.hasPDLInk()))));
            list.add(new Pair<>(functionPrefix + "HasPDLRotate", String.valueOf((printerConnectInfo.isRotate()))));
            list.add(new Pair<>(functionPrefix + "HasPDLA3", String.valueOf((printerConnectInfo.isPDLA3()))));
            list.add(new Pair<>(functionPrefix + "HasPDLB4", String.valueOf((printerConnectInfo.isPDLB4()))));
            list.add(new Pair<>(functionPrefix + "HasPDLLedger", String.valueOf((printerConnectInfo.isPDLLedger()))));
            list.add(new Pair<>(functionPrefix + "HasPDLLegal", String.valueOf((printerConnectInfo.isPDLLegal()))));
            list.add(new Pair<>(functionPrefix + "HasColor", String.valueOf((printerConnectInfo.isColorModel()))));
            list.add(new Pair<>(functionPrefix + "HasDuplex", String.valueOf((printerConnectInfo.hasDuplex()))));

            // ES and GCP identity fields are written for every printer, whatever connection it
            // uses.
            list.add(new Pair<>(functionPrefix + "ESModelName", printerConnectInfo.getESModelName()));
            list.add(new Pair<>(functionPrefix + "ESMac", printerConnectInfo.getMac()));
            list.add(new Pair<>(functionPrefix + "ESPrinterModel", String.valueOf(printerConnectInfo.getESPrinterModel())));
            list.add(new Pair<>(functionPrefix + "GCPModelName", printerConnectInfo.getGCPModelName()));
            list.add(new Pair<>(functionPrefix + "GCPModelId", printerConnectInfo.getGCPModelId()));
            list.add(new Pair<>(functionPrefix + "GCPSupportContentType", String.valueOf(printerConnectInfo.getGCPSupportContentType())));
            list.add(new Pair<>(functionPrefix + "GCPCapsFormat", String.valueOf(printerConnectInfo.getGCPCapsFormat())));
            // GCP capability lists are packed one byte per element, so only values from -128 to
            // 127 read back unchanged.
            list.add(new Pair<>(functionPrefix + "GCPPaperSizeSupportArray", getIntArrayToBlob(printerConnectInfo.getGCPPaperSizeSupportList())));
            list.add(new Pair<>(functionPrefix + "GCPColorSupportArray", getIntArrayToBlob(printerConnectInfo.getGCPColorSupportList())));
            list.add(new Pair<>(functionPrefix + "GCPDuplexSupportArray", getIntArrayToBlob(printerConnectInfo.getGCPDuplxSupportList())));
            list.add(new Pair<>(functionPrefix + "GCPBorderSupportArray", getIntArrayToBlob(printerConnectInfo.getGCPBorderSupportList())));
            list.add(new Pair<>(functionPrefix + "GCPMediaSupportArray", getIntArrayToBlob(printerConnectInfo.getGCPMediaTypeSupportList())));
            list.add(new Pair<>(functionPrefix + "GCPFeedModeSupportArray", getIntArrayToBlob(printerConnectInfo.getGCPFeedModeSupportList())));
            list.add(new Pair<>(functionPrefix + "GCPDensitySupportArray", getIntArrayToBlob(printerConnectInfo.getGCPDensitySupportList())));
            list.add(new Pair<>(functionPrefix + "GCPHasCopies", String.valueOf((printerConnectInfo.hasGCPCopies()))));
            list.add(new Pair<>(functionPrefix + "GCPHasPaperSize", String.valueOf((printerConnectInfo.hasGCPPaperSize()))));
            // Job settings come from the object only when it is a PrintSettingInfo. Otherwise each
            // is stored as -1, and slow-dry as false, which overwrites any earlier job settings
            // for this function in the chosen section.
            if (printerConnectInfo instanceof PrintSettingInfo) {
                PrintSettingInfo printSettingInfo = (PrintSettingInfo) printerConnectInfo;
                list.add(new Pair<>(functionPrefix + "PaperSize", String.valueOf(printSettingInfo.getPaperSize())));
                list.add(new Pair<>(functionPrefix + "Media", String.valueOf(printSettingInfo.getMedia())));
                list.add(new Pair<>(functionPrefix + "Duplex", String.valueOf(printSettingInfo.getDuplex())));
                list.add(new Pair<>(functionPrefix + "Color", String.valueOf(printSettingInfo.getColor())));
                list.add(new Pair<>(functionPrefix + "Copies", String.valueOf(printSettingInfo.getCopies())));
                list.add(new Pair<>(functionPrefix + "Layout", String.valueOf(printSettingInfo.getLayout())));
                list.add(new Pair<>(functionPrefix + "Quality", String.valueOf(printSettingInfo.getDpi())));
                list.add(new Pair<>(functionPrefix + "PaperBorder", String.valueOf(printSettingInfo.getPaperBorder())));
                list.add(new Pair<>(functionPrefix + "ESFeedMode", String.valueOf(printSettingInfo.getFeedMode())));
                list.add(new Pair<>(functionPrefix + "ESDensity", String.valueOf(printSettingInfo.getDensity())));
                list.add(new Pair<>(functionPrefix + "SlowDryColorPrint", String.valueOf(printSettingInfo.isSlowDryPrint())));
            } else {
                list.add(new Pair<>(functionPrefix + "PaperSize", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "Media", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "Duplex", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "Color", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "Copies", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "Layout", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "Quality", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "PaperBorder", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "ESDensity", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "ESFeedMode", String.valueOf(-1)));
                list.add(new Pair<>(functionPrefix + "SlowDryColorPrint", String.valueOf(false)));
            }

            // Example: a printer with hasNfc true writes these pairs with the flag false and gets
            // DeviceSelected 3. loadPrintSetting then sees 3 and reads with false as well.
            boolean useDefaultDevice = true;
            if (printerConnectInfo.hasES() || printerConnectInfo.hasNfc() || printerConnectInfo.hasGCP() || printerConnectInfo.isWifiDirectConnection()) {
                useDefaultDevice = false;
            }
            kvs.putArray(list, useDefaultDevice);

            // Written after putArray and always with the flag false, so DeviceSelected has one
            // fixed place for every connection kind.
            String cpv_key_selectedDevice = functionPrefix + "DeviceSelected";
            saveSelectedDeviceConnection(kvs, cpv_key_selectedDevice, printerConnectInfo);
        } finally {
            kvs.close();
        }
    }

    /**
     * Public entry point for a full ScanSettingInfo, whose scan options are stored, not the zero
     * fallbacks.
     */
    static public void saveScanSetting(Context context, ScanSettingInfo scanSettingInfo, int checkType) {
        final String functionPrefix = getFunctionPrefix(checkType);
        saveScanSetting(context, functionPrefix, scanSettingInfo);
    }

    /**
     * Scan writer: the shared identity fields, then ScanSettingInfo options or zero/false
     * fallbacks, then the connection kind. No ES or GCP fields and no DeviceIsESModel flag are
     * written, so a scan's has-ES state comes back only through DeviceSelected.
     */
    static private void saveScanSetting(Context context, String functionPrefix, PrinterConnectInfo printerConnectInfo) {
        APLocationKVS kvs = new APLocationKVS(context);
        try {
            List list = new ArrayList<>();

            list.add(new Pair<>(functionPrefix + "ModelName", printerConnectInfo.getModelName()));
            list.add(new Pair<>(functionPrefix + "NodeName", printerConnectInfo.getNodeName()));
            list.add(new Pair<>(functionPrefix + "IpAddress", printerConnectInfo.getIpAddr()));
            list.add(new Pair<>(functionPrefix + "Location", printerConnectInfo.getLocation()));
            list.add(new Pair<>(functionPrefix + "DeviceSupportScanner", String.valueOf((printerConnectInfo.hasScanner()))));
            // DeviceIsNFCModel and WifiDirectConnection are the marker keys hasConnectionLog tests
            // for those kinds, so a scan save makes them visible there.
            list.add(new Pair<>(functionPrefix + "DeviceIsNFCModel", String.valueOf(printerConnectInfo.hasNfc())));
            list.add(new Pair<>(functionPrefix + "WifiDirectConnection", String.valueOf((printerConnectInfo.isWifiDirectConnection()))));
            list.add(new Pair<>(functionPrefix + "WifiDirectDeviceName", printerConnectInfo.getWifiDirectDeviceName()));
            list.add(new Pair<>(functionPrefix + "LANMacAddress", printerConnectInfo.getLANMac()));
            list.add(new Pair<>(functionPrefix + "WLANMacAddress", printerConnectInfo.getWLANMac()));
            list.add(new Pair<>(functionPrefix + "WIDIMacAddress", printerConnectInfo.getWIDIMac()));
            list.add(new Pair<>(functionPrefix + "PrinterModelType", String.valueOf(printerConnectInfo.getPrinterModelType().toValue())));
            list.add(new Pair<>(functionPrefix + "ManualIPAddressInput", String.valueOf(printerConnectInfo.isManualIPAddressInput())));
            list.add(new Pair<>(functionPrefix + "SerialNumber", printerConnectInfo.getSerialNo()));


            // The fallbacks here are 0 or false, unlike the -1 used for print job settings.
            if (printerConnectInfo instanceof ScanSettingInfo) {
                ScanSettingInfo scanSettingInfo = (ScanSettingInfo) printerConnectInfo;
                list.add(new Pair<>(functionPrefix + "CornerType", String.valueOf(scanSettingInfo.getCornerType())));
                // EnableDuplex comes from hasDuplexScan. loadScanSetting reads it back as a
                // boolean and converts it to 1 or 0 for setEnableDuplex.
                list.add(new Pair<>(functionPrefix + "EnableDuplex", String.valueOf(scanSettingInfo.hasDuplexScan())));
                list.add(new Pair<>(functionPrefix + "EnableAutoScan", String.valueOf(scanSettingInfo.getEnableAutoScan())));
                list.add(new Pair<>(functionPrefix + "DefaultScanPaperSize", String.valueOf(scanSettingInfo.getDefaultScanPaperSize())));
                list.add(new Pair<>(functionPrefix + "Type", String.valueOf(scanSettingInfo.getScanType())));
                list.add(new Pair<>(functionPrefix + "PaperSize", String.valueOf(scanSettingInfo.getScanPaperSizeForAuto())));
                list.add(new Pair<>(functionPrefix + "DuplexType", String.valueOf(scanSettingInfo.getDuplexType())));
                list.add(new Pair<>(functionPrefix + "MaxCapabilityScan", String.valueOf(scanSettingInfo.isMaxCapabilityScan())));
                list.add(new Pair<>(functionPrefix + "PaperSource", String.valueOf(scanSettingInfo.getPaperSource())));
            } else {
                list.add(new Pair<>(functionPrefix + "CornerType", String.valueOf(0)));
                list.add(new Pair<>(functionPrefix + "EnableDuplex", String.valueOf(false)));
                list.add(new Pair<>(functionPrefix + "EnableAutoScan", String.valueOf(false)));
                list.add(new Pair<>(functionPrefix + "DefaultScanPaperSize", String.valueOf(0)));
                list.add(new Pair<>(functionPrefix + "Type", String.valueOf(0)));
                list.add(new Pair<>(functionPrefix + "PaperSize", String.valueOf(0)));
                list.add(new Pair<>(functionPrefix + "DuplexType", String.valueOf(0)));
                list.add(new Pair<>(functionPrefix + "MaxCapabilityScan", String.valueOf(false)));
                list.add(new Pair<>(functionPrefix + "PaperSource", String.valueOf(0)));
            }

            // Only Nfc and Wi-Fi Direct select the non-default section. An ES or GCP printer's
            // scan keys still go to the default section, and loadScanSetting applies the same
            // two-kind test.
            boolean useDefaultDevice = true;
            if (printerConnectInfo.hasNfc() || printerConnectInfo.isWifiDirectConnection()) {
                useDefaultDevice = false;
            }
            kvs.putArray(list, useDefaultDevice);

            String cpv_key_selectedDevice = functionPrefix + "DeviceSelected";
            // The connection kind is still chosen with ES and GCP first. An ES printer therefore
            // stores 2 here even though its scan keys went to the default section.
            saveSelectedDeviceConnection(kvs, cpv_key_selectedDevice, printerConnectInfo);
        } finally {
            kvs.close();
        }
    }

    /**
     * Picks one connection kind in fixed priority: ES, Nfc, GCP, Wi-Fi Direct, then Wifi. A
     * printer reporting both ES and Nfc is therefore recorded as ES (2). The value is written as
     * decimal text with the flag false, where loadSelectedDeviceConnection reads it.
     */
    static private void saveSelectedDeviceConnection(APLocationKVS kvs, String functionPrefix, PrinterConnectInfo printerConnectInfo) {
        int connection = ConnectionType.Wifi;
        if (printerConnectInfo.hasES()) {
            connection = ConnectionType.ES;
        } else if (printerConnectInfo.hasNfc()) {
            connection = ConnectionType.Nfc;
        } else if (printerConnectInfo.hasGCP()) {
            connection = ConnectionType.GCP;
        } else if (printerConnectInfo.isWifiDirectConnection()) {
            connection = ConnectionType.WifiDirect;
        }

        String cpv_key_selectedDevice = functionPrefix;
        String cpv_str_selectedDevice = String.valueOf(connection);
        kvs.put(new Pair<>(cpv_key_selectedDevice, cpv_str_selectedDevice), false);
    }

    /**
     * Sets exactly one of the four connection flags, or none for Wifi, and a printer type equal to
     * the connection constant. For example, GCP (4) gives printer type 4.
     */
    static private void setDeviceStyle(int selectedConnection, CheckDeviceTools.DeviceCheckContent targetDeviceCheckContent) {
        if (selectedConnection == ConnectionType.ES) {
            targetDeviceCheckContent.setHasES(true);
            targetDeviceCheckContent.setHasNfc(false);
            targetDeviceCheckContent.setHasGCP(false);
            targetDeviceCheckContent.setWifiDirectConnection(false);

            // Each branch returns after setting its values, so at most one branch applies.
            targetDeviceCheckContent.setPrinterType(2);

            return;
        }
        if (selectedConnection == ConnectionType.Nfc) {
            targetDeviceCheckContent.setHasES(false);
            targetDeviceCheckContent.setHasNfc(true);
            targetDeviceCheckContent.setHasGCP(false);
            targetDeviceCheckContent.setWifiDirectConnection(false);

            targetDeviceCheckContent.setPrinterType(3);

            return;
        }
        if (selectedConnection == ConnectionType.GCP) {
            targetDeviceCheckContent.setHasES(false);
            targetDeviceCheckContent.setHasNfc(false);
            targetDeviceCheckContent.setHasGCP(true);
            targetDeviceCheckContent.setWifiDirectConnection(false);

            targetDeviceCheckContent.setPrinterType(4);

            return;
        }
        if (selectedConnection == ConnectionType.WifiDirect) {
            targetDeviceCheckContent.setHasES(false);
            targetDeviceCheckContent.setHasNfc(false);
            targetDeviceCheckContent.setHasGCP(false);
            targetDeviceCheckContent.setWifiDirectConnection(true);

            targetDeviceCheckContent.setPrinterType(5);

            return;
        }

        // unknown values leave the content unchanged
        if (selectedConnection == ConnectionType.Wifi) {
            targetDeviceCheckContent.setHasES(false);
            targetDeviceCheckContent.setHasNfc(false);
            targetDeviceCheckContent.setHasGCP(false);
            targetDeviceCheckContent.setWifiDirectConnection(false);

            targetDeviceCheckContent.setPrinterType(1);
        }
    }

    /**
     * Same mapping for a PrinterConnectInfo, without a printer type. Each branch sets all four
     * flags, so no flag from an earlier state survives. A value outside 1 to 5 changes nothing.
     */
    static private void setDeviceStyle(int selectedConnection, PrinterConnectInfo printerConnectInfo) {
        if (selectedConnection == ConnectionType.Wifi) {
            printerConnectInfo.setHasES(false);
            printerConnectInfo.setHasNfc(false);
            printerConnectInfo.setHasGCP(false);
            printerConnectInfo.setWifiDirectConnection(false);

            return;
        }
        if (selectedConnection == ConnectionType.ES) {
            printerConnectInfo.setHasES(true);
            printerConnectInfo.setHasNfc(false);
            printerConnectInfo.setHasGCP(false);
            printerConnectInfo.setWifiDirectConnection(false);

            return;
        }
        if (selectedConnection == ConnectionType.Nfc) {
            printerConnectInfo.setHasES(false);
            printerConnectInfo.setHasNfc(true);
            printerConnectInfo.setHasGCP(false);
            printerConnectInfo.setWifiDirectConnection(false);

            return;
        }
        if (selectedConnection == ConnectionType.GCP) {
            printerConnectInfo.setHasES(false);
            printerConnectInfo.setHasNfc(false);
            printerConnectInfo.setHasGCP(true);
            printerConnectInfo.setWifiDirectConnection(false);

            return;
        }
        if (selectedConnection == ConnectionType.WifiDirect) {
            printerConnectInfo.setHasES(false);
            printerConnectInfo.setHasNfc(false);
            printerConnectInfo.setHasGCP(false);
            printerConnectInfo.setWifiDirectConnection(true);
        }
    }

    /**
     * Compares the BSSID of the current Wi-Fi connection with the one stored in the private
     * "Location" preferences file. Both values are taken once in the constructor, so each caller
     * creates a fresh checker to see the current state.
     */
    static private class LastBSSIDChecker {
        private static final String Pref_BSSID = "bssid";
        private static final String Pref_Location = "Location";
        private SharedPreferences mPreferences = null;
        private String mLastBSSID = "";
        private String mNewBSSID = "";

        public LastBSSIDChecker(Context context) {
            mPreferences = context.getSharedPreferences(Pref_Location, Context.MODE_PRIVATE);
            // The default is an empty string, so with nothing stored any non-empty current BSSID
            // counts as a change.
            mLastBSSID = mPreferences.getString(Pref_BSSID, "");

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // Snapshot taken at construction. WifiInfo.getBSSID can return null when the device
            // reports no access point.
            mNewBSSID = info.getBSSID();
        }

        public boolean isAPChanged() {
            boolean ret = false;
            // equals is called on the stored value, so a null current BSSID makes it return false
            // and counts as a change.
            if (!mLastBSSID.equals(mNewBSSID)) {
                ret = true;
            }
            return ret;
        }

        /**
         * commit writes synchronously, and its success result is ignored. The value stored is the
         * snapshot from construction, not a fresh read.
         */
        public void saveLastBSSID() {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(Pref_BSSID, mNewBSSID);
            editor.commit();
        }
    }
}
