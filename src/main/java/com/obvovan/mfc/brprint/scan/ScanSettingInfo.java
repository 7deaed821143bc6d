/*
 * Process-wide scan settings for the current printer connection, held in one lazily created
 * instance. load reads saved selections from the SharedPreferences file chosen by the source type,
 * then updateScanner looks up the model's scanner spec and reconciles those selections with it: an
 * unsupported paper size falls back to the default, auto scan and duplex flags come from the spec,
 * and the corner type is copied from it. store writes the selections back to the file picked by
 * the last load. Capability queries ask the spec on each call and give fixed answers when no spec
 * was found.
 */
package com.obvovan.mfc.brprint.scan;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec$PaperSizeDetail;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec$ScannerSpec;
import com.obvovan.mfc.brprint.generic.PrinterConnectInfo;

public class ScanSettingInfo extends PrinterConnectInfo implements BrEnvironment {
    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    static ScanSettingInfo instance = null;
    private final String KeyCornerType = "KeyCornerType";
    private final String KeyScanType = "KeyScantype";
    private final String KeyScanPaperSize = "KeyScanPaperSize";
    private final String KeyDuplexType = "KeyDuplexType";
    private final String KeyEnableDuplex = "KeyEnableDuplex";
    private final String KeyEnableAutoScan = "KeyEnableAutoScan";
    private final String KeyDefaultScanPaperSize = "KeyDefaultScanPaperSize";
    private final String KeyLastDuplex = "KeyLastDuplex";
    private final String KeyMaxCapabilityScan = "KeyMaxCapabilityScan";
    private final String KeyPaperSource = "KeyPaperSource";
    private boolean isAdfScan;
    private int CornerType = 1;
    private int defaultScanPaperSize;
    private int selDuplexType;
    private int selScanPaperSize;
    private int selScanType;
    private String countryCode;
    private BrotherPrinterSpec brSpec;
    private BrotherPrinterSpec$ScannerSpec specScan;
    private int enableAutoScan;
    private int enableDuplex;
    private boolean mMaxCapabilityScan;
    /**
     * Index into SharedPref_Print recorded by load; store writes to the same preferences file, and
     * it stays 0 until load runs.
     */
    private int sourceType;
    private int mPaperSource;
    private boolean birrigalModel;
    private boolean bNFCScan;
    private int lastDuplex;
    /**
     * When set, the next updateSelDuplex records the current duplex type as the last one instead
     * of restoring it; updateScanner clears it after a pass that raises no exception.
     */
    private boolean mSuppressLastSelectionUpdate;

    /**
     * The int selections start at -1, meaning not yet known: load reads defaultScanPaperSize,
     * enableDuplex and enableAutoScan from storage only while they are still -1, and
     * updateSelDuplex copies the current duplex type when lastDuplex is -1.
     */
    private ScanSettingInfo() {
        this.selScanType = -1;
        this.selScanPaperSize = -1;
        this.selDuplexType = -1;
        this.enableDuplex = -1;
        this.lastDuplex = -1;
        this.defaultScanPaperSize = -1;
        this.countryCode = "";
        this.enableAutoScan = -1;
        this.birrigalModel = false;
        this.bNFCScan = false;
        this.isAdfScan = false;
        this.mSuppressLastSelectionUpdate = false;
        this.brSpec = null;
        this.specScan = null;
        this.mMaxCapabilityScan = false;
        this.mPaperSource = 0;
    }

    public static ScanSettingInfo getInstance() {
        if(ScanSettingInfo.instance == null) {
            ScanSettingInfo.instance = new ScanSettingInfo();
        }
        return ScanSettingInfo.instance;
    }

    /**
     * Forces duplex type 0 when duplex is switched off or hasScanDuplex reports no support; a
     * duplex type already at 0 is left alone.
     */
    public void checkDuplexScanSetting() {
        if((this.enableDuplex == 0 || !hasScanDuplex()) && this.getDuplexType() != 0) {
            this.setDuplexType(0);
        }
    }

    public void deleteCurrentPrinterConnectInfo() {
        super.setWifiPrinterConnectInfoDefaultValue();
    }

    public boolean getAdfScan() {
        return this.isAdfScan;
    }

    /**
     * True only when a scanner spec exists and reports the long flag for the short model name;
     * with no spec the result is false.
     */
    public boolean getBCHeightLong() {
        boolean retFlg = false;
        if(specScan != null) {
            if (specScan.getBCHeightLong(getModelNameShort())) {
                retFlg = true;
            } else {
                specScan.getBCHeightLong(getModelNameShort());
            }
        }
        return retFlg;
    }

    public int getCornerType() {
        return this.CornerType;
    }

    public int getDefaultScanPaperSize() {
        return this.defaultScanPaperSize;
    }

    public int getDuplexType() {
        return this.selDuplexType;
    }

    /**
     * Recomputes the flag on every call instead of returning the stored value. Paper-size list 10
     * or 6 turns auto scan on and also resets defaultScanPaperSize to 0; any other list, or no
     * spec, turns it off.
     */
    public boolean getEnableAutoScan() {
        if(specScan != null) {
            if(specScan.CheckPaperSize(modelName) == 10 ||
                    specScan.CheckPaperSize(modelName) == 6) {
                enableAutoScan = 1;
                defaultScanPaperSize = 0;
            }else{
                enableAutoScan = 0;
            }
        }else{
            enableAutoScan = 0;
        }

        return enableAutoScan == 1;
    }

    public boolean getEnableCornerScan() {
        boolean enableCorner = false;
        int iEnable = -1;

        if(specScan != null) {
            iEnable = specScan.CheckEnableFixLean(modelName);
            if(iEnable == 1) {
                enableCorner = true;
            }
        }else {
            enableCorner = false;
        }
        return enableCorner;
    }

    public boolean getIrrigalModel() {
        if(specScan != null && specScan.CheckIrrigalModel(modelName)){
            birrigalModel = true;
        }else{
            birrigalModel = false;
        }
        return birrigalModel;
    }

    /**
     * True only when both minimum ADF duplex dimensions are nonzero, the width is at most 1050 and
     * the height at most 1480; for example 1000 by 1500 fails on the height.
     */
    public boolean getIsADFDxA6ScanEnable() {
        if(mScanAdfDxWidthMin==0){
            return false;
        }else if(mScanAdfDxHeightMin==0){
            return false;
        }else if(mScanAdfDxWidthMin>1050){
            return false;
        }else if(mScanAdfDxHeightMin>1480){
            return false;
        }
        return true;
    }

    /**
     * Same test as the duplex version, applied to the single-sided minimum dimensions.
     */
    public boolean getIsADFSxA6ScanEnable() {
        if(mScanAdfSxWidthMin==0){
            return false;
        }else if(mScanAdfSxHeightMin==0){
            return false;
        }else if(mScanAdfSxWidthMin>1050){
            return false;
        }else if(mScanAdfSxHeightMin>1480){
            return false;
        }
        return true;
    }

    public int getLastDuplex() {
        return this.lastDuplex;
    }

    public boolean getMultiFeedErrorSupport() {
        boolean multiErrorSptFlag = false;

        if (specScan != null && specScan.getMultiFeedSupport(getModelNameShort())) {
            multiErrorSptFlag = true;
        }
        return multiErrorSptFlag;
    }

    public boolean getNFCScan() {
        return this.bNFCScan;
    }

    /**
     * Returns the model's paper-size list id from the spec, or 0 when no spec was found.
     */
    public int getPaperSizeList() {
        if(specScan == null) {
            return 0;
        }
        int iRes = specScan.CheckPaperSize(modelName);
        return iRes;
    }

    public int getPaperSource() {
        return mPaperSource;
    }

    /**
     * Looks up the detail for the selected size. For size id 5 (ScanSetting_SIZE_A3) on a model
     * whose spec reports the long flag, width and height are swapped, so the reported height is
     * the paper's width. Any exception leaves the result at 0.0.
     */
    public double getScanPaperHeightInch() {
        double dPaperHeightInch = 0.0;
        try {
            BrotherPrinterSpec$PaperSizeDetail scanPaperSizeDetail = BrotherPrinterSpec.getInstance().getScanPaperSizeDetail(this.selScanPaperSize);
            if(this.selScanPaperSize == 5 && getBCHeightLong()) {
                dPaperHeightInch = scanPaperSizeDetail.getPaperWidthInch();
            }else{
                dPaperHeightInch = scanPaperSizeDetail.getPaperHeightInch();
            }
        }catch(Exception ex) {
        }
        return dPaperHeightInch;
    }

    /**
     * A negative selection, such as the -1 set by the constructor, is replaced by the default and
     * stored, so later calls return the same value. getScanPaperSizeForAuto skips this fallback
     * and can return -1.
     */
    public int getScanPaperSize() {
        if(this.selScanPaperSize < 0) {
            this.selScanPaperSize = this.defaultScanPaperSize;
        }
        return this.selScanPaperSize;
    }

    public int getScanPaperSizeForAuto() {
        return selScanPaperSize;
    }

    /**
     * Mirror of getScanPaperHeightInch: the same swap for size 5 on long-flag models and the same
     * 0.0 result on any exception.
     */
    public double getScanPaperWidthInch() {
        double dPaperWidthInch = 0.0;
        try {
            BrotherPrinterSpec$PaperSizeDetail scanPaperSizeDetail = BrotherPrinterSpec.getInstance().getScanPaperSizeDetail(this.selScanPaperSize);
            if(this.selScanPaperSize == 5 && getBCHeightLong()) {
                dPaperWidthInch = scanPaperSizeDetail.getPaperHeightInch();
            }else {
                dPaperWidthInch = scanPaperSizeDetail.getPaperWidthInch();
            }
        }catch(Exception ex) {
        }
        return dPaperWidthInch;
    }

    public int getScanType() {
        return this.selScanType;
    }

    public String getcountryCode() {
        return this.countryCode;
    }

    /**
     * Defaults to true: only a spec that answers 0 for the model reports no color scanning, and a
     * missing spec counts as color capable.
     */
    public boolean hasColorScan() {
        boolean bRes = true;
        int iEnable = -1;

        if(specScan == null) {
            bRes = true;
        }else {
            iEnable = specScan.CheckEnableColorScan(modelName);
            if(iEnable == 0) {
                bRes = false;
            }
        }
        return bRes;
    }

    /**
     * Support comes from the table or from an earlier enableDuplex of 1. Once enableDuplex is 1 it
     * stays on while a spec exists, and a missing spec resets it to 0. The method writes
     * enableDuplex as a side effect.
     */
    public boolean hasDuplexScan() {
        boolean isDuplex = false;

        if(specScan != null) {
            if((specScan.CheckEnableDuplex(getModelNameShort()) == 1) ||
                    (this.enableDuplex == 1)) {
                this.enableDuplex = 1;
                isDuplex = true;
            }else {
                this.enableDuplex = 0;
            }
        }else {
            this.enableDuplex = 0;
        }
        return isDuplex;
    }

    public boolean hasgColorRemoveCap() {
        boolean isRemoveCap = false;
        int iRemoveCap = -1;
        if(specScan != null) {
            iRemoveCap = specScan.CheckEnablegColorRemove(modelName);
            if(iRemoveCap == 1) {
                isRemoveCap = true;
            }
        }else {
            isRemoveCap = false;
        }
        return isRemoveCap;
    }

    public boolean isMaxCapabilityScan() {
        return mMaxCapabilityScan;
    }

    /**
     * Reads the saved selections after the base connection info. Stored values only fill fields
     * that are still -1, so values already set in this process win over storage. Ends with
     * updateScanner so the loaded values are checked against the model spec.
     */
    @Override
    public void load(Context context, String[] ss, int sourceType) {
        super.load(context, ss, sourceType);
        this.sourceType = sourceType;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPref_Print[this.sourceType], Context.MODE_PRIVATE);
        if(this.defaultScanPaperSize == -1) {
            this.defaultScanPaperSize = sharedPreferences.getInt(KeyDefaultScanPaperSize, 0);
        }

        if(this.enableDuplex == -1) {
            this.enableDuplex = sharedPreferences.getInt(KeyEnableDuplex, 0);
        }

        if(this.enableAutoScan == -1) {
            this.enableAutoScan = sharedPreferences.getInt(KeyEnableAutoScan, -1);
        }

        // Example: no saved size and a default of 3 give selScanPaperSize 3; whether the model
        // supports it is checked later in updateScanner.
        this.selScanPaperSize = sharedPreferences.getInt(KeyScanPaperSize, this.defaultScanPaperSize);
        this.selScanType = sharedPreferences.getInt(KeyScanType, 0);
        this.CornerType = sharedPreferences.getInt(KeyCornerType, 0);
        this.selDuplexType = sharedPreferences.getInt(KeyDuplexType, 0);
        this.lastDuplex = sharedPreferences.getInt(KeyDuplexType, -1);
        this.mMaxCapabilityScan = sharedPreferences.getBoolean(KeyMaxCapabilityScan, false);
        this.mPaperSource = sharedPreferences.getInt(KeyPaperSource, 0);
        this.updateScanner();
    }

    public void setAdfScan(boolean isADF) {
        isAdfScan = isADF;
    }

    public void setCornerType(int iCornerType) {
        this.CornerType = iCornerType;
    }

    public void setDefaultScanPaperSize(int iWdValue) {
        this.defaultScanPaperSize = iWdValue;
    }

    public void setDuplexType(int selDuplexType) {
        this.selDuplexType = selDuplexType;
    }

    public void setEnableAutoScan(int iEnableAutoScan) {
        this.enableAutoScan = iEnableAutoScan;
    }

    public void setEnableDuplex(int enableDuplex) {
        this.enableDuplex = enableDuplex;
    }

    public void setEnablegColorRemove(int iValue) {
    }

    public void setLastDuplex(int iValue) {
        this.lastDuplex = iValue;
    }

    public void setMaxCapabilityScan(boolean maxCapabilityScan) {
        this.mMaxCapabilityScan = maxCapabilityScan;
    }

    public void setNFCScan(boolean isNFC) {
        bNFCScan = isNFC;
    }

    public void setPaperSource(int iPaperSrc) {
        this.mPaperSource = iPaperSrc;
    }

    public void setScanPaperSize(int selScanPaperSize) {
        this.selScanPaperSize = selScanPaperSize;
    }

    public void setScanPaperSizeForAuto(int iWdValue) {
        selScanPaperSize = iWdValue;
    }

    public void setScanType(int selScanType) {
        this.selScanType = selScanType;
    }

    public void setcountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Writes every selection to the preferences file picked by the last load and commits
     * synchronously, so the values are saved when the call returns.
     */
    @Override
    public void store(Context context) {
        super.store(context);
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(SharedPref_Print[this.sourceType], Context.MODE_PRIVATE).edit();
        sharedPreferences.putInt(KeyScanPaperSize, this.selScanPaperSize);
        sharedPreferences.putInt(KeyScanType, this.selScanType);
        sharedPreferences.putInt(KeyCornerType, this.CornerType);
        sharedPreferences.putInt(KeyDuplexType, this.selDuplexType);
        sharedPreferences.putInt(KeyDefaultScanPaperSize, this.defaultScanPaperSize);
        sharedPreferences.putInt(KeyEnableDuplex, this.enableDuplex);
        sharedPreferences.putInt(KeyEnableAutoScan, this.enableAutoScan);
        sharedPreferences.putInt(KeyLastDuplex, this.lastDuplex);
        sharedPreferences.putBoolean(KeyMaxCapabilityScan, this.mMaxCapabilityScan);
        sharedPreferences.putInt(KeyPaperSource, this.mPaperSource);
        sharedPreferences.commit();
    }

    public void suppressLastSelectionUpdate() {
        this.mSuppressLastSelectionUpdate = true;
    }

    protected void updateCornerType(BrotherPrinterSpec$ScannerSpec spec) {
        int iCornerType = spec.getCorner();
        setCornerType(iCornerType);
    }

    /**
     * Sets enableDuplex to 1 only when the table answers exactly 1 for the full model name,
     * otherwise 0. Unlike the other lookups it does not check specScan for null first.
     */
    public void updateDuplexScanFromTable() {
        int iEnable = -1;
        String modelNmae = getModelName();

        iEnable = specScan.CheckEnableDuplex(modelNmae);
        if(iEnable != 1) {
            this.enableDuplex = 0;
        }else {
            this.enableDuplex = 1;
        }
    }

    /**
     * Fetches the spec for this connection, then derives auto scan and the irregular-model flag
     * only while auto scan is still -1. For non-NFC connections the selected paper size is checked
     * against the model list. The duplex selection is then restored or recorded; duplex is forced
     * on for NFC and taken from the table otherwise, and the corner type comes from the spec. Any
     * exception stops the remaining steps without error.
     */
    public void updateScanner() {
        try {
            this.brSpec = BrotherPrinterSpec.getInstance();
            this.specScan = this.brSpec.getScannerSpec(this);

            if (enableAutoScan == -1) {
                if (specScan != null) {
                    if (specScan.CheckPaperSize(modelName) == 10 ||
                            specScan.CheckPaperSize(modelName) == 6) {
                        enableAutoScan = 1;
                        defaultScanPaperSize = 0;
                    }else{
                        enableAutoScan = 0;
                    }
                }else{
                    enableAutoScan = 0;
                }
                if (specScan != null && specScan.CheckIrrigalModel(modelName)) {
                    birrigalModel = true;
                } else {
                    birrigalModel = false;
                }
            }
            if(!hasNfc()) {
                updateSelectedItemforScan();
            }

            updateSelDuplex();
            if(hasNfc()) {
                this.enableDuplex = 1;
            }else {
                updateDuplexScanFromTable();
            }
            updateCornerType(specScan);

            // Suppression lasts for one update pass only.
            this.mSuppressLastSelectionUpdate = false;
        }catch (Exception ex) {
        }
    }

    /**
     * Copies the new connection details into the base class first, so the spec lookup in
     * updateScanner uses them.
     */
    public void updateScanner(PrinterConnectInfo info) {
        super.updateConnectInfo(info);
        this.updateScanner();
    }

    /**
     * Example: lastDuplex 2 and selDuplexType 0 give selDuplexType 2. With lastDuplex -1, or with
     * suppression on, lastDuplex takes the current selection instead.
     */
    public void updateSelDuplex() {
        if((this.lastDuplex == -1) || mSuppressLastSelectionUpdate) {
            this.lastDuplex = this.selDuplexType;
        }else {
            this.selDuplexType = this.lastDuplex;
        }
    }

    /**
     * Falls back to the default size when the spec's list for this model does not accept the
     * current selection, or when there is no spec.
     */
    public void updateSelectedItemforScan() {
        if(specScan != null) {
            if(!specScan.CheckPaperSizeID(specScan.CheckPaperSize(modelName), selScanPaperSize)) {
                selScanPaperSize = defaultScanPaperSize;
            }
        }else{
            selScanPaperSize = defaultScanPaperSize;
        }
    }
}
