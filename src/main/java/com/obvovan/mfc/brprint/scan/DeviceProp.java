/*
 * Keeps one scanner's properties: model flags, scan area, document handling, compression,
 * edge-scan settings and duplex and event flags. The constructor fills area defaults.
 * InitializeScanDeviceProperty sets the model flags, and the Read methods write fixed values into
 * each group rather than querying a device. Most Get methods copy the stored values into an object
 * the caller passes in. Some hand back internal objects or return fixed answers. Values a getter
 * reports depend on which Read methods have already run. The static default Rects are shared by
 * every instance.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

public class DeviceProp {
    /**
     * Same value that the constructor and ReadDeviceScanAreaInfo store as lDevMinWidth.
     */
    public static final int DEFSCANMINWID = 32;
    public static final int DOCHANDLING_ADF = 1;
    public static final int DOCHANDLING_AUTO = 0;
    public static final int DOCHANDLING_FB = 2;
    public static final int MFCCT_NOTNEED = 0;
    public static final int MFCDEVICEEVENT_DO = 1;
    public static final int MFCDEVICEEVENT_NO = 0;
    public static final int MFCDUPSCAN_DUP = 1;
    public static final int MFCDUPSCAN_SIN = 0;
    public static final int MODEL_BHL = 18;
    public static final int MODEL_BY1_3IN1 = 4;
    public static final int MODEL_BY1_EUR = 3;
    public static final int MODEL_BY1_US = 2;
    public static final int MODEL_BY2_EUR = 13;
    public static final int MODEL_BY2_US = 12;
    public static final int MODEL_BY4 = 15;
    public static final int MODEL_YL1_1 = 0;
    public static final int MODEL_YL1_2 = 1;
    public static final int MODEL_YL2_EUR = 11;
    public static final int MODEL_YL2_US = 10;
    public static final int MODEL_YL3 = 14;
    public static final int MODEL_YL4 = 16;
    public static final int MODEL_ZLe = 17;
    public static final int SCNBIDI_INQUEUESZIE = 32000;
    public static final int SCNBIDI_OUTQUEUESZIE = 256;
    public static final int TIMEOUT_CANCELACK = 10;
    public static final int TIMEOUT_KCMDRES = 5000;
    /**
     * Returned by GetQueryTimeout, as TIMEOUT_KCMDRES is by GetKcmdTimeout.
     */
    public static final int TIMEOUT_QUERYRES = 35000;
    public static final int TIMEOUT_SCANNING = 60;
    public static final int TIMEOUT_STARTSCAN = 195;
    public static final int WAITTIME_READ = 0;
    private boolean m_bDeviceEventInfo;
    private boolean m_bDupScanInfo;
    private MfcDeviceArea m_cDevAreaInfo;
    private MfcCompInfo m_cDevCompInfo;
    private MfcDocHandling m_cDevDocHandling;
    private EdgeScanInfo m_cEdgeScnInfo;
    private MfcModelInfo m_cMfcModelInfo;
    private int m_nMaxBedDocHeight;
    private int m_nMaxDupDocHeight;

    /**
     * Shared by all instances and rewritten with the same values by every constructor call.
     * ReadDeviceScanAreaInfo installs these very objects into an instance's area, so the instance
     * fields then alias the statics, and a change made through one shows in the other.
     */
    public static final Rect defPaperMaxMm = new Rect();
    public static final Rect defPaperMaxInch = new Rect();
    public static final Rect defScanAreaOrgMm = new Rect();
    public static final Rect defScanAreaOrgInch = new Rect();
    public static final Rect defScanAreaMaxMm = new Rect();
    public static final Rect defScanAreaMaxInch = new Rect();
    public static final Rect defScanMarginMm = new Rect();
    public static final Rect defScanMarginInch = new Rect();
    public static final Rect tblBcardWidthMm = new Rect();
    public static final Rect tblBcardWidthInch = new Rect();

    /**
     * Fixed answer, independent of any stored state.
     */
    public boolean GetAdfCnclAutoFeed() {
        return false;
    }

    /**
     * As with the other getters that take a parameter, the values are copied into the caller's
     * object.
     */
    public void GetAutoCropParams(EdgeScanInfo edgeScanInfo) {
        edgeScanInfo.wResoX = this.m_cEdgeScnInfo.wResoX;
        edgeScanInfo.wResoY = this.m_cEdgeScnInfo.wResoY;
        edgeScanInfo.wScanType = this.m_cEdgeScnInfo.wScanType;
    }

    /**
     * Reads 0 after InitMfcModelType has run.
     */
    public short GetColorTableMode() {
        return this.m_cMfcModelInfo.wCTableMode;
    }

    public void GetDeviceCompressInfo(MfcCompInfo mfcCompInfo) {
        mfcCompInfo.bPackBits = this.m_cDevCompInfo.bPackBits;
        mfcCompInfo.bJpegTG = this.m_cDevCompInfo.bJpegTG;
        mfcCompInfo.bJpegTC = this.m_cDevCompInfo.bJpegTC;
    }

    public boolean IsNeedNotifyRx() {
        return false;
    }

    /**
     * wDocRegist keeps Java's default of 0 unless assigned.
     */
    public short GetDevDocRegistration() {
        return this.m_cDevAreaInfo.wDocRegist;
    }

    public boolean IsNotNeedCMatch() {
        return this.m_cMfcModelInfo.bNotUseCM;
    }

    public int GetReadWaitTime() {
        return 0;
    }

    public boolean IsQcmdSupported() {
        return true;
    }

    public void GetMfcModelType(MfcModelInfo mfcModelInfo) {
        mfcModelInfo.wModelType = this.m_cMfcModelInfo.wModelType;
        mfcModelInfo.bColorScan = this.m_cMfcModelInfo.bColorScan;
        mfcModelInfo.bCalibration = this.m_cMfcModelInfo.bCalibration;
        mfcModelInfo.bDither = this.m_cMfcModelInfo.bDither;
        mfcModelInfo.bQcmdEnable = this.m_cMfcModelInfo.bQcmdEnable;
        mfcModelInfo.wCTableMode = this.m_cMfcModelInfo.wCTableMode;
        mfcModelInfo.bNotUseCM = this.m_cMfcModelInfo.bNotUseCM;
    }

    /**
     * Returns the live area object, so changes the caller makes alter this instance's area.
     */
    public MfcDeviceArea GetDevScanAreaInfo() {
        return this.m_cDevAreaInfo;
    }

    public boolean GetDeviceEventInfo() {
        return this.m_bDeviceEventInfo;
    }

    public boolean IsNeedCalibration() {
        return this.m_cMfcModelInfo.bCalibration;
    }

    public void GetDeviceBufferSize(short inQueueSize, short outQueueSize) {
    }

    public boolean IsColorMfcModel() {
        return this.m_cMfcModelInfo.bColorScan;
    }

    /**
     * Returns the stored Rect itself, unlike GetDevMarginSize and the other Rect getters, which
     * copy into the caller's Rect. After ReadDeviceScanAreaInfo it may be the shared static.
     */
    public Rect GetDevMaxDocSize() {
        return this.m_cDevAreaInfo.sMaxDocSize;
    }

    public void GetDevMarginSize(Rect rect) {
        rect.set(this.m_cDevAreaInfo.sMarginSize);
    }

    public boolean GetDupScanInfo() {
        return this.m_bDupScanInfo;
    }

    /**
     * 32 after construction or ReadDeviceScanAreaInfo.
     */
    public long GetDevMinScanWidth() {
        return this.m_cDevAreaInfo.lDevMinWidth;
    }

    public int GetQueryTimeout() {
        return TIMEOUT_QUERYRES;
    }

    /**
     * This fills its argument with the max-document size, using the flatbed height, which is 0
     * unless it has been set.
     */
    public void GetDevMaxBedDocSize(Rect rect) {
        rect.set(this.m_cDevAreaInfo.sMaxDocSize);
        rect.bottom = this.m_nMaxBedDocHeight;
    }

    public void GetDocHandlingInfo(MfcDocHandling mfcDocHandling) {
        mfcDocHandling.bFeeder = this.m_cDevDocHandling.bFeeder;
        mfcDocHandling.bFlatbed = this.m_cDevDocHandling.bFlatbed;
    }

    public void GetDevScanAreaOrg(Rect rect) {
        rect.set(this.m_cDevAreaInfo.sScanAreaOrg);
    }

    /**
     * This fills its argument with the max-document size, using the duplex height.
     */
    public void GetDevMaxDupDocSize(Rect rect) {
        rect.set(this.m_cDevAreaInfo.sMaxDocSize);
        // With the constructor values the result is left 0, top 0, right 11693, bottom 0, because
        // the duplex height starts at 0.
        rect.bottom = this.m_nMaxDupDocHeight;
    }

    public void GetDevMaxScanArea(Rect rect) {
        rect.set(this.m_cDevAreaInfo.sMaxScanArea);
    }

    public void UpdateDeviceInfo(byte b, byte b2) {
    }

    public int GetKcmdTimeout() {
        return TIMEOUT_KCMDRES;
    }

    public void GetScanTimeout(int i, int i2, int i3) {
    }

    public boolean IsStiDeviceMode() {
        return false;
    }

    public boolean IsNoUseQcmd() {
        return true;
    }

    /**
     * True only for a feeder without a flatbed. After ReadDocHandlingInfo it gives true. Before
     * that, both flags keep their default false, so it gives false.
     */
    public boolean IsAdfOnlyModel() {
        return this.m_cDevDocHandling.bFeeder && !this.m_cDevDocHandling.bFlatbed;
    }

    /**
     * The selector is the constant MODEL_BY4 (15), which is stored as the model type. Fifteen
     * matches no outer case, so the default runs. In the inner switch it matches none of 10, 11,
     * 12 or 14, so the inner default sets color on, calibration off, dither off, Q-command on,
     * table mode 0 and no color matching. It then returns before the trailing assignments.
     */
    private void InitMfcModelType() {
        this.m_cMfcModelInfo.wModelType = (short) MODEL_BY4;
        switch (MODEL_BY4) {
            case MODEL_YL1_1:
            case MODEL_YL1_2:
                this.m_cMfcModelInfo.bColorScan = false;
                this.m_cMfcModelInfo.bCalibration = true;
                this.m_cMfcModelInfo.bDither = true;
                this.m_cMfcModelInfo.bQcmdEnable = false;
                break;
            case MODEL_BY1_US:
            case MODEL_BY1_EUR:
                this.m_cMfcModelInfo.bColorScan = true;
                this.m_cMfcModelInfo.bCalibration = false;
                this.m_cMfcModelInfo.bDither = true;
                this.m_cMfcModelInfo.bQcmdEnable = false;
                break;
            default:
                // The inner cases that break fall through to the dither and Q-command lines below.
                // The inner cases that return set every flag themselves.
                switch (MODEL_BY4) {
                    case MODEL_YL2_US:
                    case MODEL_YL2_EUR:
                        this.m_cMfcModelInfo.bColorScan = false;
                        this.m_cMfcModelInfo.bCalibration = true;
                        break;
                    case MODEL_BY2_US:
                        this.m_cMfcModelInfo.bColorScan = true;
                        this.m_cMfcModelInfo.bCalibration = false;
                        break;
                    case MODEL_YL3:
                        this.m_cMfcModelInfo.bColorScan = false;
                        this.m_cMfcModelInfo.bCalibration = true;
                        this.m_cMfcModelInfo.bDither = false;
                        this.m_cMfcModelInfo.bQcmdEnable = true;
                        this.m_cMfcModelInfo.wCTableMode = (short) 0;
                        this.m_cMfcModelInfo.bNotUseCM = true;
                        this.m_cMfcModelInfo.wCTableMode = (short) 0;
                        return;
                    default:
                        this.m_cMfcModelInfo.bColorScan = true;
                        this.m_cMfcModelInfo.bCalibration = false;
                        this.m_cMfcModelInfo.bDither = false;
                        this.m_cMfcModelInfo.bQcmdEnable = true;
                        this.m_cMfcModelInfo.wCTableMode = (short) 0;
                        this.m_cMfcModelInfo.bNotUseCM = true;
                        this.m_cMfcModelInfo.wCTableMode = (short) 0;
                        return;
                }
                this.m_cMfcModelInfo.bDither = false;
                this.m_cMfcModelInfo.bQcmdEnable = false;
                break;
        }
        // Reached from the outer cases and from the inner cases that break, so all those paths
        // share the same table mode and color-match settings.
        this.m_cMfcModelInfo.wCTableMode = (short) 0;
        this.m_cMfcModelInfo.bNotUseCM = true;
        this.m_cMfcModelInfo.wCTableMode = (short) 0;
    }

    /**
     * The holder objects must exist before the area values are written, because those writes go
     * into the Rects that MfcDeviceArea creates.
     */
    public DeviceProp() {
        this.m_cMfcModelInfo = null;
        this.m_cDevAreaInfo = null;
        this.m_cDevDocHandling = null;
        this.m_cEdgeScnInfo = null;
        this.m_bDupScanInfo = false;
        this.m_bDeviceEventInfo = false;
        this.m_nMaxDupDocHeight = 0;
        this.m_nMaxBedDocHeight = 0;
        this.m_cDevCompInfo = null;
        this.m_cMfcModelInfo = new MfcModelInfo();
        this.m_cDevAreaInfo = new MfcDeviceArea();
        this.m_cDevDocHandling = new MfcDocHandling();
        this.m_cEdgeScnInfo = new EdgeScanInfo();
        this.m_bDupScanInfo = false;
        this.m_bDeviceEventInfo = false;
        this.m_nMaxDupDocHeight = 0;
        this.m_nMaxBedDocHeight = 0;
        this.m_cDevCompInfo = new MfcCompInfo();
        // Static writes, so building any instance resets the shared defaults for all of them.
        defPaperMaxMm.bottom = 43180;
        defPaperMaxMm.top = 0;
        defPaperMaxMm.left = 0;
        defPaperMaxMm.right = 29700;
        defPaperMaxInch.bottom = 17000;
        defPaperMaxInch.top = 0;
        defPaperMaxInch.left = 0;
        defPaperMaxInch.right = 11693;
        defScanAreaOrgMm.bottom = 300;
        defScanAreaOrgMm.top = 0;
        defScanAreaOrgMm.left = 0;
        defScanAreaOrgMm.right = 300;
        defScanAreaOrgInch.bottom = 118;
        defScanAreaOrgInch.top = 0;
        defScanAreaOrgInch.left = 0;
        defScanAreaOrgInch.right = 118;
        defScanAreaMaxMm.bottom = 42578;
        defScanAreaMaxMm.top = 0;
        defScanAreaMaxMm.left = 0;
        defScanAreaMaxMm.right = 29100;
        defScanAreaMaxInch.bottom = 16763;
        defScanAreaMaxInch.top = 0;
        defScanAreaMaxInch.left = 0;
        defScanAreaMaxInch.right = 11456;
        defScanMarginMm.bottom = 300;
        defScanMarginMm.top = 0;
        defScanMarginMm.left = 0;
        defScanMarginMm.right = 300;
        defScanMarginInch.bottom = 118;
        defScanMarginInch.top = 0;
        defScanMarginInch.left = 0;
        defScanMarginInch.right = 118;
        tblBcardWidthMm.bottom = 0;
        tblBcardWidthMm.top = 0;
        tblBcardWidthMm.left = 0;
        tblBcardWidthMm.right = 12000;
        tblBcardWidthInch.bottom = 0;
        tblBcardWidthInch.top = 0;
        tblBcardWidthInch.left = 0;
        tblBcardWidthInch.right = 4725;
        // These go into the instance's own Rects. The max document and scan sizes match
        // defPaperMaxInch (0,0,11693,17000). The margin of 16 on each side differs from
        // defScanMarginInch.
        this.m_cDevAreaInfo.sMaxDocSize.bottom = 17000;
        this.m_cDevAreaInfo.sMaxDocSize.left = 0;
        this.m_cDevAreaInfo.sMaxDocSize.right = 11693;
        this.m_cDevAreaInfo.sMaxDocSize.top = 0;
        this.m_cDevAreaInfo.sMaxScanArea.bottom = 17000;
        this.m_cDevAreaInfo.sMaxScanArea.left = 0;
        this.m_cDevAreaInfo.sMaxScanArea.right = 11693;
        this.m_cDevAreaInfo.sMaxScanArea.top = 0;
        this.m_cDevAreaInfo.sMarginSize.bottom = 16;
        this.m_cDevAreaInfo.sMarginSize.top = 16;
        this.m_cDevAreaInfo.sMarginSize.left = 16;
        this.m_cDevAreaInfo.sMarginSize.right = 16;
        this.m_cDevAreaInfo.sScanAreaOrg.bottom = 118;
        this.m_cDevAreaInfo.sScanAreaOrg.left = 0;
        this.m_cDevAreaInfo.sScanAreaOrg.right = 118;
        this.m_cDevAreaInfo.sScanAreaOrg.top = 0;
        this.m_cDevAreaInfo.lDevMinWidth = 32L;
    }

    /**
     * Sets only the model flags and always returns true. The other groups keep their constructor
     * values until their Read methods run.
     */
    public boolean InitializeScanDeviceProperty() {
        InitMfcModelType();
        return true;
    }

    /**
     * Replaces the scan origin, maximum scan area and margin with the static inch defaults. It
     * replaces the maximum document size only when the duplex height is nonzero. Example: the
     * margin changes from 16 on each side to (0,0,118,118). Because the heights are passed by
     * value, the helper cannot change them.
     */
    public void ReadDeviceScanAreaInfo() {
        ReadDevMaxDocSize(this.m_cDevAreaInfo, this.m_nMaxDupDocHeight, this.m_nMaxBedDocHeight);
        ReadDevScanAreaOrg(this.m_cDevAreaInfo);
        ReadDevMaxScanSize(this.m_cDevAreaInfo);
        ReadDevMarginSize(this.m_cDevAreaInfo);
        this.m_cDevAreaInfo.lDevMinWidth = 32L;
    }

    public void ReadDeviceEventInfo() {
        this.m_bDeviceEventInfo = false;
    }

    /**
     * Fixed feeder-only setup, which makes IsAdfOnlyModel return true.
     */
    public void ReadDocHandlingInfo() {
        this.m_cDevDocHandling.bFeeder = true;
        this.m_cDevDocHandling.bFlatbed = false;
    }

    /**
     * Fixed values: PackBits and color JPEG on, gray JPEG off.
     */
    public void ReadDeviceCompressInfo() {
        this.m_cDevCompInfo.bPackBits = true;
        this.m_cDevCompInfo.bJpegTG = false;
        this.m_cDevCompInfo.bJpegTC = true;
    }

    /**
     * Fixed values: 100 by 100 resolution with scan type 1.
     */
    public void ReadAutoCropEdgeScnInfo() {
        this.m_cEdgeScnInfo.wResoX = (short) 100;
        this.m_cEdgeScnInfo.wResoY = (short) 100;
        this.m_cEdgeScnInfo.wScanType = (short) 1;
    }

    public void ReadDuplexScanInfo() {
        this.m_bDupScanInfo = false;
    }

    public int ReadDupScanInfo() {
        return 0;
    }

    /**
     * Gives 1 after InitMfcModelType, since that sets color scanning on.
     */
    public int ReadSupportedColor() {
        return this.m_cMfcModelInfo.bColorScan ? 1 : 0;
    }

    public int ReadCornerMatchADF() {
        return 1;
    }

    public int ReadCornerMatchFB() {
        return 1;
    }

    public int ReadMainScanReso() {
        return 1;
    }

    private void ReadDevMaxDocSize(MfcDeviceArea mfcDeviceArea, int maxDupDocHeight, int maxBedDocHeight) {
        // Does nothing when the duplex height is 0, which is its constructor value. The bed height
        // does not affect the result.
        if (mfcDeviceArea != null && maxDupDocHeight != 0) {
            // Assigns the shared static object rather than copying its values.
            mfcDeviceArea.sMaxDocSize = defPaperMaxInch;
        }
    }

    private void ReadDevScanAreaOrg(MfcDeviceArea mfcDeviceArea) {
        if (mfcDeviceArea != null) {
            mfcDeviceArea.sScanAreaOrg = defScanAreaOrgInch;
        }
    }

    private void ReadDevMaxScanSize(MfcDeviceArea mfcDeviceArea) {
        if (mfcDeviceArea != null) {
            mfcDeviceArea.sMaxScanArea = defScanAreaMaxInch;
        }
    }

    private void ReadDevMarginSize(MfcDeviceArea mfcDeviceArea) {
        if (mfcDeviceArea != null) {
            mfcDeviceArea.sMarginSize = defScanMarginInch;
        }
    }
}
