/*
 * Collects device, menu, function, scan, save/share, load and print details into one mutable
 * BfLogModel and hands flattened maps of it to a BfLogger. Callers fill sections through the
 * setBfLog/setBflog methods, then call a getDataWhen method to merge key-prefixed sections into
 * one Map and pass it to sendToBf. Values persist in the model between events until overwritten,
 * so each map reflects whatever was set last. The logger is created lazily on the first send or
 * enable call and stays null if creation fails, in which case sends are dropped. Numeric setting
 * codes become readable labels through private lookup switches.
 */
package com.obvovan.mfc.brprint.generic;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.obvovan.bflog.BfLogFactory;
import com.obvovan.bflog.BfLogger;
import com.obvovan.mfc.brprint.bflog.models.BfLogModel;
import com.obvovan.mfc.brprint.bflog.models.elements.FileInfo;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.scan.ScanSettingInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class BfirstLog {
    private final String NFC = "NFC";
    private final String WIFI = "Wifi";

    private final String PAPER_TYPE_0 = "Glossy Paper";
    private final String PAPER_TYPE_1 = "Plain Paper";
    private final String PAPER_TYPE_2 = "Inkjet Paper";
    private final String PAPER_SIZE_46 = "4x6(10 x 15cm)";
    private final String PAPER_TYPE_35 = "3.5x5(9 x 13cm)";
    private final String PAPER_TYPE_LETTER = "Letter";
    private final String PAPER_TYPE_A4 = "A4";
    private final String PAPER_TYPE_LEGAL = "Legal";
    private final String PAPER_TYPE_A3 = "A3";
    private final String PAPER_TYPE_LEDGER = "Ledger";
    private final String PAPER_TYPE_B4 = "B4";
    private final String PAPER_TYPE_HAGAKI = "Japanese Hagaki";
    private final String PAPER_TYPE_B5 = "B5";
    private final String PAPER_TYPE_57 = "5x7(13 x 18cm)";
    private final String PAPER_TYPE_CARD = "2.4x 3.5(60 x 90 mm)";
    private final String PAPER_TYPE_AUTO = "Auto";
    private final String PAPER_TYPE_A5 = "A5";
    private final String PAPER_TYPE_B6 = "B6";


    private final String PrintSetting_SIMPLEX = "OFF";
    private final String PrintSetting_DUPLEX_LONGEDGE = "Flip on long edge";
    private final String PrintSetting_DUPLEX_SHORTEDGE = "Flip on short edge";
    private final String PrintSetting_COLOR = "Color";
    private final String PrintSetting_MONO = "Mono";
    private final String PrintSetting_BW = "Black & White";
    private final String PrintSetting_COLOR_FAST = "Color (Fast)";

    private final String ADF = "ADF";
    private final String FB = "FB";

    private final String DEVICE_KEY = "common.device";

    /**
     * Shared instance handed out by getInstance; the constructor is also public, so other
     * instances with their own model can exist.
     */
    private static BfirstLog instance;
    private BfLogModel bLogModel;
    private Application mApplication;
    private BfLogger bfLogger;

    /**
     * Only the Application passed on the first call is kept; later calls return the existing
     * instance and ignore their argument.
     */
    public static BfirstLog getInstance(final Application mApplication) {
        if (instance == null) {
            instance = new BfirstLog(mApplication);
        }

        return instance;
    }

    public BfirstLog(Application application) {
        this.bLogModel = new BfLogModel();
        this.mApplication = application;
    }

    /**
     * If no logger exists yet, one is created with logging enabled before sending; if creation
     * failed, bfLogger stays null and the map is silently dropped.
     */
    public void sendToBf(Map map) {
        if (bfLogger == null) {
            setLogger(mApplication, true);
        }

        if (bfLogger != null) {
            bfLogger.out(map);
        }
    }

    public void setBflogDeviceInfo(PrinterConnectInfo connectInfo) {

        // Reset first so a name, serial or MAC from a previously selected device cannot leak into
        // this one; a null connectInfo therefore leaves the cleared defaults with type "Wifi".
        clearOldDeviceInfo();

        if (connectInfo == null) {
            return;
        }

        // Checks run in a fixed priority order, so a connection reporting several kinds is logged
        // as the first match: ES, then GCP, then NFC, then Wi-Fi.
        if (connectInfo.hasES()) {
            bLogModel.common.device.connectionType = "BT";
            bLogModel.common.device.name = connectInfo.getESModelName();
            bLogModel.common.device.macAddress = connectInfo.getMac();
        } else if (connectInfo.hasGCP()) {
            bLogModel.common.device.connectionType = "GCP";
            bLogModel.common.device.name = connectInfo.getGCPModelNameShort();
        } else if (connectInfo.hasNfc()) {
            // Returns with name, serial and MAC left empty from the reset; setBfLogNfcInfo fills
            // name and serial for NFC separately.
            bLogModel.common.device.connectionType = "NFC";
            return;
        } else { // WiFi, WiFi Direct
            if (connectInfo.hasWifiDirectConnectionInfo()) {
                bLogModel.common.device.connectionType = "WiDi";
                bLogModel.common.device.macAddress = connectInfo.getWIDIMac();
            } else {
                bLogModel.common.device.connectionType = "Wifi";
                bLogModel.common.device.macAddress = getWiFiMac(connectInfo.getWLANMac(), connectInfo.getLANMac());
            }
            bLogModel.common.device.serialNo = connectInfo.getSerialNo();
            bLogModel.common.device.name = connectInfo.getModelNameShort();
        }
    }

    public void setBflogFunctionInfo(String functionId, String callerId, Map params) {

        bLogModel.common.function.functionId = functionId;
        bLogModel.common.function.callerId = callerId;

        // The params map is replaced, not merged, so keys from an earlier function do not survive.
        bLogModel.common.function.params.clear();
        if (params != null && params.size() > 0) {
            bLogModel.common.function.params.putAll(params);
        } else {
            // A single entry with empty key and value is stored when params is null or empty, so
            // the map is never empty.
            bLogModel.common.function.params.put("", "");
        }
    }

    public void setBflogMenuInfo(String menuId, String selectedItemId, Map params) {
        bLogModel.common.menu.menuId = menuId;
        bLogModel.common.menu.selectedItemId = selectedItemId;
        // Same replace-then-placeholder rule as the function params above.
        bLogModel.common.menu.params.clear();
        if (params != null && params.size() > 0) {
            bLogModel.common.menu.params.putAll(params);
        } else {
            bLogModel.common.menu.params.put("", "");
        }
    }

    /**
     * Unlike setBflogDeviceInfo, nothing is cleared here, so a MAC address set earlier stays in
     * the model.
     */
    public void setBfLogNfcInfo(PrinterConnectInfo printerConnectInfo) {
        bLogModel.common.device.connectionType = NFC;
        bLogModel.common.device.name = printerConnectInfo.getModelNameShort();
        bLogModel.common.device.serialNo = printerConnectInfo.getSerialNo();
    }

    public BfLogModel getBfLogModel() {
        return bLogModel;
    }

    public void setBfLogScanInfo(ScanSettingInfo info, int pagesAfterMerge, int mFileSizeAfterMerge) {
        bLogModel.scanning.size = getScanSize(info.getScanPaperSize());
        bLogModel.scanning.colorType = getScanColor(info.getScanType());
        bLogModel.scanning.fileInfo.size = mFileSizeAfterMerge;
        bLogModel.scanning.equipment = info.getAdfScan() ? ADF : FB;
        bLogModel.scanning.count = pagesAfterMerge;
    }

    /**
     * Replaces the whole saving file list with one entry per size; a null list or a null element
     * throws during the loop or unboxing.
     */
    public void setBfLogSavingFiles(String type, List<Integer> fileSizeArray) {
        bLogModel.saving.file.clear();
        for (int i : fileSizeArray) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.size = i;
            fileInfo.type = type;
            fileInfo.storageType = "Save";
            fileInfo.saveTo = "external storage";
            bLogModel.saving.file.add(fileInfo);
        }
    }

    /**
     * Writes to the same saving.file list as setBfLogSavingFiles, so whichever of the two runs
     * last determines what is logged.
     */
    public void setBfLogSharingFiles(String type, List<Integer> fileSizeArray) {
        bLogModel.saving.file.clear();
        for (int i : fileSizeArray) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.size = i;
            fileInfo.type = type;
            fileInfo.storageType = "Share";
            fileInfo.saveTo = "";
            bLogModel.saving.file.add(fileInfo);
        }
    }

    public void setBfLogScanId() {
        // Four S letters pad the millisecond field to at least four digits, e.g. 123 ms becomes
        // "0123".
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMddHHmmssSSSS", Locale.getDefault());
        Date date = new Date();
        bLogModel.scanning.scanId = "ID" + formatter.format(date);

    }

    /*
     dlFrom means download from where
     */
    public void setBfLogLoadingFiles(String[] fileSizeArray, String dlFrom, String storageType, String type) {
        bLogModel.loading.file.clear();

        // With no paths, a single placeholder entry of size 0 is logged so the loading section is
        // still present.
        if (fileSizeArray == null) {
            bLogModel.loading.file.add(getFileInfo(dlFrom, storageType, type));
            return;
        }

        dlFrom = dlFrom == null ? "" : dlFrom;
        type = type == null ? "" : type;

        // Each entry is a path string: a null entry gives size 0, a path that is not an existing
        // local file is tried as a content URI, otherwise the size is read from the file stream.
        for (int i = 0; i < fileSizeArray.length; i++) {
            FileInfo fileInfo = new FileInfo();

            fileInfo.dlFrom = dlFrom;
            fileInfo.storageType = storageType;
            fileInfo.type = type;

            int fileSize = 0;
            if (fileSizeArray[i] != null) {
                File file = new File(fileSizeArray[i]);
                if (!file.exists()) {
                    fileSize = getContentFileSize(fileSizeArray[i]);
                } else {
                    try {
                        FileInputStream fl = null;
                        fl = new FileInputStream(file);
                        // The size is taken from available() on a freshly opened stream; an
                        // IOException leaves it at 0.
                        int available = fl.available();
                        fl.close();
                        fileSize = available;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            fileInfo.size = fileSize;

            bLogModel.loading.file.add(fileInfo);
        }
    }

    public void setBfLogPrintInfo(PrintSettingInfo printsettingInfo, int filePageCount) {
        bLogModel.printing.mediaType = getPaperType(printsettingInfo.getMedia());
        bLogModel.printing.paperSize = getPaperSize(printsettingInfo.getPaperSize());
        bLogModel.printing.copies = printsettingInfo.getCopies();
        bLogModel.printing.duplex = getDuplex(printsettingInfo.getDuplex());
        bLogModel.printing.colorType = getColor(printsettingInfo.getColor());

        int pagesCount = getPageCount(printsettingInfo, filePageCount);
        // Pages are counted per sheet and then multiplied by copies, e.g. 5 pages duplex with 3
        // copies gives ceil(5/2)=3, then 3*3 = 9.
        bLogModel.printing.pages = pagesCount * printsettingInfo.getCopies();
    }

    /**
     * Base map for all events: device, menu and function sections, each under its own key prefix.
     */
    public Map getDataWhenChooseFunction() {
        // The map returned by toMap is mutated by the following putAll calls; if prefixed keys
        // ever collided, the later section would win.
        Map map = bLogModel.common.device.toMap(DEVICE_KEY);
        map.putAll(bLogModel.common.menu.toMap("common.menu"));
        map.putAll(bLogModel.common.function.toMap("common.function"));
        return map;
    }

    /**
     * Print events add printing and loading sections on top of the base map.
     */
    public Map getDataWhenPrint() {
        Map map = getDataWhenChooseFunction();
        map.putAll(bLogModel.printing.toMap("printing"));
        map.putAll(bLogModel.loading.toMap("loading"));
        return map;
    }

    /**
     * Builds on the scan map, so save/share events carry scanning details as well as saving.
     */
    public Map getDataWhenSaveOrShare() {
        Map map = getDataWhenScanOver();
        map.putAll(bLogModel.saving.toMap("saving"));
        return map;
    }

    public Map getDataWhenScanOver() {
        Map map = getDataWhenChooseFunction();
        map.putAll(bLogModel.scanning.toMap("scanning"));
        return map;
    }

    /**
     * With no logger yet, creation is attempted with the given flag; otherwise only the permission
     * is toggled.
     */
    public void setBfLoggerEnable(boolean isEnable) {
        if (bfLogger == null) {
            setLogger(mApplication, isEnable);
        } else {
            bfLogger.setPermission(isEnable);
        }
    }


    public void setLogger(Application application, final boolean isEnable) {
        String dataDir = application.getApplicationInfo().dataDir;
        try {
            // Client id and log files live under the app's private data directory.
            bfLogger = BfLogFactory.createLogger(application, dataDir + "/clientId.txt", dataDir + "/log", false);
            bfLogger.setPermission(isEnable);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map getDeviceInfoData() {
        return bLogModel.common.device.toMap(DEVICE_KEY);
    }

    private void clearOldDeviceInfo() {
        // "Wifi" is the default connection type written whenever device info is cleared.
        bLogModel.common.device.connectionType = WIFI;
        bLogModel.common.device.macAddress = "";
        bLogModel.common.device.name = "";
        bLogModel.common.device.serialNo = "";

    }

    // Prefers the WLAN address; falls back to the LAN address when the WLAN one is not valid.
    private String getWiFiMac(String wlanMac, String lanMac) {
        String macAddr = "";
        if (wlanMac == null && lanMac == null) {
            return "";
        } else {
            if (wlanMac != null && isMacAddress(wlanMac)) {
                macAddr = wlanMac;
            }

            // The equals check stops the LAN address from replacing a WLAN address that was
            // already accepted; if neither is valid the result is empty.
            if (!macAddr.equals(wlanMac) && lanMac != null && isMacAddress(lanMac)) {
                macAddr = lanMac;
            }
        }
        return macAddr;
    }

    private boolean isMacAddress(String mac) {
        boolean result;
        // Hyphens are turned into colons so both separator styles pass the same pattern.
        if (mac.contains("-")) {
            mac = mac.replace('-', ':');
        }

        try {
            // Accepts exactly six groups of two hex digits in either letter case, separated by
            // colons.
            result = mac.matches("([0-9A-Fa-f]{2})(:[0-9A-Fa-f]{2}){5}");
        } catch (PatternSyntaxException | NullPointerException e) {
            result = false;
        }

        return result;
    }

    private String getPaperType(int mediaType) {
        // Code 0 maps to glossy, 1 to plain, and every other code falls back to inkjet.
        String tempMedia = PAPER_TYPE_2;
        switch (mediaType) {
            case 0:
                tempMedia = PAPER_TYPE_0;
                break;
            case 1:
                tempMedia = PAPER_TYPE_1;
                break;
        }
        return tempMedia;
    }

    private String getPaperSize(int paperSize) {
        String result;
        // Codes 0 to 3 are handled here and the rest go to getPaperSize2.
        switch (paperSize) {
            case 0:
                result = PAPER_SIZE_46;
                break;
            case 1:
                result = PAPER_TYPE_35;
                break;
            case 2:
                result = PAPER_TYPE_LETTER;
                break;
            case 3:
                result = PAPER_TYPE_A4;
                break;
            default:
                result = getPaperSize2(paperSize);
                break;
        }
        return result;
    }

    private String getPaperSize2(int paperSize) {
        String result;
        switch (paperSize) {
            case 4:
                result = PAPER_TYPE_LEGAL;
                break;
            case 5:
                result = PAPER_TYPE_A3;
                break;
            case 6:
                result = PAPER_TYPE_LEDGER;
                break;
            case 7:
                result = PAPER_TYPE_B4;
                break;
            case 8:
                result = PAPER_TYPE_HAGAKI;
                break;
            case 9:
                result = PAPER_TYPE_B5;
                break;
            case 10:
                result = PAPER_TYPE_A5;
                break;
            case 11:
                result = PAPER_TYPE_B6;
                break;
            case 12:
                result = PAPER_TYPE_57;
                break;
            // Codes beyond 12, and negative ones, fall back to the same label as code 0.
            default:
                result = PAPER_SIZE_46;
                break;
        }
        return result;
    }

    private String getDuplex(int duplexSetting) {
        // Code 1 is long-edge, 2 is short-edge, and anything else is logged as "OFF".
        String result = PrintSetting_SIMPLEX;
        switch (duplexSetting) {
            case 1:
                result = PrintSetting_DUPLEX_LONGEDGE;
                break;
            case 2:
                result = PrintSetting_DUPLEX_SHORTEDGE;
                break;
        }
        return result;
    }


    private String getColor(int colorSetting) {
        String result;
        // Only code 1 is mono; every other value, including out-of-range ones, is logged as color.
        switch (colorSetting) {
            case 1:
                result = PrintSetting_MONO;
                break;
            default:
                result = PrintSetting_COLOR;
                break;
        }
        return result;
    }


    private String getScanSize(int paperSize) {
        String result;
        // Scan size codes use their own numbering, distinct from getPaperSize: 0 to 4 are handled
        // here and the rest go to getScanSize2.
        switch (paperSize) {
            case 0:
                result = PAPER_TYPE_AUTO;
                break;
            case 1:
                result = PAPER_TYPE_A4;
                break;
            case 2:
                result = PAPER_TYPE_LETTER;
                break;
            case 3:
                result = PAPER_SIZE_46;
                break;
            case 4:
                result = PAPER_TYPE_35;
                break;
            default:
                result = getScanSize2(paperSize);
                break;
        }

        return result;
    }

    private String getScanSize2(int paperSize) {
        String result;
        switch (paperSize) {
            case 5:
                result = PAPER_TYPE_CARD;
                break;
            case 6:
                result = PAPER_TYPE_B5;
                break;
            case 7:
                result = PAPER_TYPE_LEGAL;
                break;
            case 8:
                result = PAPER_TYPE_A3;
                break;
            case 9:
                result = PAPER_TYPE_LEDGER;
                break;
            case 10:
                result = PAPER_TYPE_B4;
                break;
            // Unknown codes are logged as "Auto", the same label as code 0.
            default:
                result = PAPER_TYPE_AUTO;
                break;
        }
        return result;
    }


    private String getScanColor(int scanType) {
        String result;
        // Code 0 is color, 1 is fast color, and every other value is black and white.
        switch (scanType) {
            case 0:
                result = PrintSetting_COLOR;
                break;
            case 1:
                result = PrintSetting_COLOR_FAST;
                break;
            default:
                result = PrintSetting_BW;
                break;
        }
        return result;
    }


    // Duplex printing puts two pages on one sheet.
    private int getPageCount(PrintSettingInfo printSettingInfo, int pageCount) {
        // Any nonzero duplex code halves the count, and the double divisor keeps the fraction so
        // ceil rounds up: 5 pages give 3, 4 give 2, 0 gives 0.
        double divisor = printSettingInfo.getDuplex() != 0 ? 2 : 1;
        return (int) Math.ceil(pageCount / divisor);
    }

    /**
     * Builds a placeholder entry with every string non-null and size 0, used when no paths are
     * supplied.
     */
    private FileInfo getFileInfo(String dlFrom, String storageType, String type) {
        dlFrom = dlFrom == null ? "" : dlFrom;
        storageType = storageType == null ? "" : storageType;
        type = type == null ? "" : type;
        int fileSize = 0;
        FileInfo fileInfo = new FileInfo();
        fileInfo.dlFrom = dlFrom;
        fileInfo.storageType = storageType;
        fileInfo.type = type;
        fileInfo.size = fileSize;

        return fileInfo;
    }

    private int getContentFileSize(String fileUri) {
        int fileSize = 0;
        if (fileUri.startsWith("content://")) {
            Uri uri = Uri.parse(fileUri);
            AssetFileDescriptor fd;
            try {
                fd = mApplication.getContentResolver().openAssetFileDescriptor(uri, "r");
                // The size comes from available() on a stream over the descriptor; any
                // FileNotFoundException or IOException is printed and the size stays 0.
                FileInputStream inputStream = new FileInputStream(fd.getFileDescriptor());
                int available = inputStream.available();
                inputStream.close();
                fd.close();
                fileSize = available;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileSize;
    }

}
