package com.obvovan.mfc.brprint.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.CreateBmpHeader;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.generic.ProgressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The decoding methods, the file handling and the device calls all read and write the same
 * instance fields, so one instance serves one scan job at a time and its methods are meant to be
 * called from a single thread in the order the phase field allows.
 */
public class ScanMain implements BrEnvironment, ScanSetting {
    /**
     * Values held in m_nAbortScan. SetAbortScan stores a caller's request, GetStatusCode sets
     * ABORTSCAN_CANCEL when the device reports the STOP key or a lock error, and the read methods
     * set ABORTSCAN_TIMEOUT after repeated failures; IsAbortScan reacts only to the values 1 and
     * 2.
     */
    public static final int ABORTSCAN_CANCEL = 1;
    public static final int ABORTSCAN_ERROR = 4;
    public static final int ABORTSCAN_NOMORE = 3;
    public static final int ABORTSCAN_NONE = 0;
    public static final int ABORTSCAN_TIMEOUT = 2;
    private static final int Array_Index_1 = 1;
    private static final int Array_Index_10 = 10;
    private static final int Array_Index_11 = 11;
    private static final int Array_Index_12 = 12;
    private static final int Array_Index_13 = 13;
    private static final int Array_Index_14 = 14;
    private static final int Array_Index_15 = 15;
    private static final int Array_Index_16 = 16;
    private static final int Array_Index_17 = 17;
    private static final int Array_Index_18 = 18;
    private static final int Array_Index_19 = 19;
    private static final int Array_Index_2 = 2;
    private static final int Array_Index_20 = 20;
    private static final int Array_Index_21 = 21;
    private static final int Array_Index_22 = 22;
    private static final int Array_Index_23 = 23;
    private static final int Array_Index_24 = 24;
    private static final int Array_Index_25 = 25;
    private static final int Array_Index_26 = 26;
    private static final int Array_Index_27 = 27;
    private static final int Array_Index_28 = 28;
    private static final int Array_Index_29 = 29;
    private static final int Array_Index_3 = 3;
    private static final int Array_Index_30 = 30;
    private static final int Array_Index_31 = 31;
    private static final int Array_Index_32 = 32;
    private static final int Array_Index_33 = 33;
    private static final int Array_Index_34 = 34;
    private static final int Array_Index_35 = 35;
    private static final int Array_Index_36 = 36;
    private static final int Array_Index_37 = 37;
    private static final int Array_Index_38 = 38;
    private static final int Array_Index_39 = 39;
    private static final int Array_Index_4 = 4;
    private static final int Array_Index_5 = 5;
    private static final int Array_Index_6 = 6;
    private static final int Array_Index_7 = 7;
    private static final int Array_Index_8 = 8;
    private static final int Array_Index_9 = 9;
    private static final int BANDBUFFSIZE = 0;
    public static final int BRSCNCLR_256 = 528;
    public static final int BRSCNCLR_BW = 257;
    public static final int BRSCNCLR_DTH = 260;
    public static final int BRSCNCLR_ED = 258;
    public static final int BRSCNCLR_FUL = 1056;
    public static final int BRSCNCLR_FULNOCM = 1088;
    public static final int BRSCNCLR_TG = 520;
    public static final int BRSNCDC_JPEG = 5;
    public static final int BRSNCDC_MH = 4;
    public static final int BRSNCDC_NONCOMP = 2;
    public static final int BRSNCDC_PACK = 3;
    public static final int BRSNCDC_WHITE = 1;
    public static final int BRSNCDK_256 = 7;
    public static final int BRSNCDK_B = 4;
    public static final int BRSNCDK_BGR = 6;
    public static final int BRSNCDK_G = 3;
    public static final int BRSNCDK_MONO = 1;
    public static final int BRSNCDK_R = 2;
    public static final int BRSNCDK_RGB = 5;
    public static final int BRSNODK_PIXEL_BGR = 3;
    public static final int BRSNODK_PIXEL_RGB = 1;
    public static final int BRSNODK_PLANE = 2;
    public static final int CHECK_BITMAPWIDTH_32 = 32;
    public static final int CHECK_BYTESIZE = 8;
    public static final int DATACOMP_JPEG = 0;
    public static final int MASK_DATACOMPMODE = 3;
    public static final int MFCSCANSRC_ADF = 1;
    public static final int MFCSCANSRC_FB = 2;
    private static final int Page_Count_Back = 0;
    private static final int Page_Count_Duplex = 2;
    private static final int Page_Count_Front = 1;
    /**
     * SCAN_* codes serve two fields: m_nScanState holds the phase (SCAN_READY after
     * RequestStartScan, SCAN_OPEN after StartScan, SCAN_XFER while a page transfers, SCAN_CLOSE
     * after EndScan), and m_nScanStatus holds decode results, mostly produced by GetStatusCode.
     * Several names share a value, for example SCAN_PAGEEND and SCAN_OPEN are both 2 and
     * SCAN_LASTEND and SCAN_XFER are both 3, so a comparison means whichever name fits the field
     * it is made on.
     */
    public static final int SCAN_ADFCOVER = 29;
    public static final int SCAN_BLOCKEND = 1;
    public static final int SCAN_CANCEL = 10;
    public static final int SCAN_CANCELACK = 11;
    public static final int SCAN_CANCELTIMEOUT = 32;
    public static final int SCAN_CLOSE = 0;
    public static final int SCAN_CONTINUE = 0;
    public static final int SCAN_CVROPEN = 23;
    public static final int SCAN_DEVBUSY = 24;
    public static final int SCAN_DEVMEMFUL = 25;
    public static final int SCAN_DOCJAM = 22;
    public static final int SCAN_DOCSIZE = 27;
    public static final int SCAN_DUPLEXSIZEERROR = 35;
    public static final int SCAN_ERROR = 26;
    public static final int SCAN_ERROREND = 31;
    public static final int SCAN_ERROR_CARDCVROPEN1 = 39;
    public static final int SCAN_ERROR_CARDCVROPEN2 = 40;
    public static final int SCAN_ERROR_CARDJAM = 43;
    public static final int SCAN_ERROR_CARDTRAYCLOSE = 47;
    public static final int SCAN_ERROR_CARDTRAYCLOSESTART = 45;
    public static final int SCAN_ERROR_CARDTRAYOPEN = 46;
    public static final int SCAN_ERROR_CARDTRAYOPENSTART = 44;
    public static final int SCAN_ERROR_CARD_FROM_ADF = 49;
    public static final int SCAN_ERROR_INCARD = 41;
    public static final int SCAN_ERROR_LESSB4 = 38;
    public static final int SCAN_ERROR_NOCARD = 42;
    public static final int SCAN_ERROR_OUTTRAY = 37;
    public static final int SCAN_ERROR_SFL = 48;
    public static final int SCAN_GET_PAPER_CORNER = 7;
    public static final int SCAN_LASTEND = 3;
    public static final int SCAN_NODOC = 21;
    public static final int SCAN_OME = 34;
    public static final int SCAN_OPEN = 2;
    public static final int SCAN_OPENERROR = 33;
    public static final int SCAN_ORDERED = 4;
    public static final int SCAN_OUTTRAY = 30;
    public static final int SCAN_PAGEEND = 2;
    public static final int SCAN_PAGELASTEND = 6;
    public static final int SCAN_READY = 1;
    public static final int SCAN_REVERSED = 5;
    public static final int SCAN_SECURELOCK = 28;
    public static final int SCAN_SOMEPAPERFEED = 36;
    public static final int SCAN_TIMEOUT = 20;
    public static final int SCAN_XFER = 3;
    public static final int SC_1BIT = 256;
    public static final int SC_24BIT = 1024;
    public static final int SC_256 = 16;
    public static final int SC_8BIT = 512;
    public static final int SC_BW = 1;
    public static final int SC_DTH = 4;
    public static final int SC_ED = 2;
    public static final int SC_FUL = 32;
    public static final int SC_FULNOCM = 64;
    public static final int SC_TG = 8;
    private static final int SIZE_LINEDATAADDINFO = 9;
    private static final int SIZE_LINEDATAINFO = 3;
    private static final int SIZE_LINEDATAINFO_New = 2;
    private static final int SIZE_LINEHEADER = 1;
    /**
     * Size of the receive and carry buffers that StartScan allocates; the copy guards in both read
     * methods compare against the same number written as a literal, so the two must change
     * together.
     */
    public static final int SIZE_RXSAVEBUFF = 131072;
    /**
     * Matches the read buffer size that ScanPageData uses for monochrome data on protocol type 7
     * and above.
     */
    public static final int SIZE_RXSAVEBWBUFF = 65536;

    /**
     * Matches the read buffer size used in every other ScanPageData case and the allocation size
     * that CreateScanBuffer reports to CScanParam.
     */
    public static final int SIZE_RXSVBUFF = 16384;
    /**
     * Monochrome pages are first written raw to .bmp files; the encoded output files carry SZ_JPQ.
     */
    public static final String SZ_BMP = ".bmp";
    public static final String SZ_JPQ = ".jpq";
    public static final String SZ_PNQ = ".jpq";

    /**
     * Upper bounds on the document X size returned by SendQueryDocSizeCommand. SendStartScanCmd
     * tests them in ascending order, the first bound the size falls below picks the scan
     * rectangle, and a size at or above the last bound picks the largest rectangle.
     */
    public static final double ScanSetting_AUTO_MINSIZE = 2.72;
    public static final double ScanSetting_AUTO_SIZE_46_Post_Or_57_2L = 4.1;
    public static final double ScanSetting_AUTO_SIZE_57_2L_Or_A5 = 5.2;
    public static final double ScanSetting_AUTO_SIZE_A4_Or_Letter = 8.39;
    public static final double ScanSetting_AUTO_SIZE_A5_Or_B5_Exec = 6.02;
    public static final double ScanSetting_AUTO_SIZE_B4_Or_Ledger = 10.32;
    public static final double ScanSetting_AUTO_SIZE_B5_Exec_Or_A4 = 7.36;
    public static final double ScanSetting_AUTO_SIZE_L_Or_46_Post = 3.7;
    public static final double ScanSetting_AUTO_SIZE_Ledger_Or_A3 = 11.2;
    public static final double ScanSetting_AUTO_SIZE_Letter_Or_B4 = 8.7;
    public static final int WAITCNT_CANCELREAD = 3;
    public static final int WAITCNT_READ = 12;
    public static final int WAITTIME_READ = 0;

    private static final long LONG_MAX=0;

    private static final String TAG = "brPrintAndScan";

    /**
     * Connection details passed to OpenDevice and QueryDeviceInfo; set only through
     * InitializeScanMainClass.
     */
    private DeviceConnectionInfo mDevInfo;
    /**
     * Becomes true once ChangeScanAreaSide has adjusted the area in this job. StartScan and
     * EndScan reset it, so the adjustment runs once per job and not once per page.
     */
    private boolean m_bReduceScanWidth6mm;
    /**
     * These three collaborators are set by InitializeScanMainClass and are dereferenced without
     * null checks by nearly every method, so that call must come before any scan call.
     */
    private CScanParam m_cScanParam = null;
    private ScanDevIf m_cScanDev = null;
    private DeviceProp m_cDevProp = null;
    private MfcScnRes m_cMfcScnRes = null;
    private MfcScnHed m_cMfcScnHed = null;
    /**
     * Passed to GetDeviceScanArea in StartScan; set by RequestStartScan.
     */
    private boolean m_bPreScan;
    /**
     * Pixel count of the scan area (width × height) computed in SendStartScanCmd. It is the
     * divisor of every progress value and the target of monochrome page-end padding. Example: an
     * area 2480 wide and 3508 tall gives 8,699,840.
     */
    private long m_lExpevtedDataSize;
    /**
     * Data bytes written for the current page (front side on protocol type 7 and above). Compared
     * against m_lExpevtedDataSize / 8 to size the zero padding at page end and reset when a page
     * ends.
     */
    private long m_lReadedDataSize;
    /**
     * Back-side counterpart of m_lReadedDataSize, used only by ScanDataProcessDuplex.
     */
    private long m_lReadedDataSizeDuplex;
    /**
     * Device line number of the last back-side line written. PaintWhiteDataIntoLackAreaDuplex
     * paints from this row on, and EndPageScan resets it to 0.
     */
    private long m_lReadLineCountDuplex;
    /**
     * Pixel size of the scan area, set in SendStartScanCmd; it sizes the colour bitmaps and the
     * BMP headers and serves as the divisor of line-based JPEG progress.
     */
    private long m_lRealScanHeight;
    private long m_lRealScanwidth;
    /**
     * Page number of the front page whose file is open. 0 means none is open, so the next line
     * header with a matching side opens a new file through GetFileStream.
     */
    private int m_nPageNumber;
    /**
     * Highest page number seen so far, returned by getPageCnt. StartScan sets it to 1 and the
     * decoders only raise it.
     */
    private int m_nPageNumberView;
    /**
     * Back-side counterpart of m_nPageNumber; 0 means no back page file is open.
     */
    private int m_nPageNumberDuplex;
    /**
     * Set when a page-end record for the front side has been decoded; EndPageScan then closes
     * m_outStream and clears the flag and m_nPageNumber.
     */
    private boolean mbClose;
    /**
     * Back-side counterpart of mbClose, consumed by EndPageScan for m_outStreamDuplex.
     */
    private boolean mbCloseDuplex;
    /**
     * Most recent progress value computed by a decoder.
     */
    int nval;
    /**
     * Receives finished page files together with the corner data when corner scanning and auto
     * scan are both enabled; set by StartScan and may be null.
     */
    ThreadCheckScanImage mthreadCheckScanImage = null;
    /**
     * Receives progress updates from the decoders; InitializeScanMainClass refuses a null one.
     */
    ProgressCallback mCallback=null;
    /**
     * Last progress value reported. ScanDataProcessDuplex reports only when a new value is larger,
     * so progress shown to the caller never goes down there.
     */
    int mProgressValue = 0;
    /**
     * Number of consecutive empty reads, each followed by a sleep of m_nReadWaitTime, before a
     * read method sets SCAN_TIMEOUT. With a wait of 100 ms the limit of 18 would amount to about
     * 1.8 seconds without data.
     */
    private int mNormalTimeoutCount = 18;
    /**
     * Same limit while a cancel is in progress (status SCAN_CANCEL); reaching it sets
     * SCAN_CANCELTIMEOUT instead.
     */
    private int mCancelTimeoutCount = 6;

    /**
     * RGB_565 bitmap into which uncompressed colour lines are drawn, compressed to JPEG by
     * EndPageScan. EndScan also reuses this field to hold each decoded BMP while converting it,
     * and recycles it afterwards.
     */
    Bitmap mbTmpBuff = null;
    /**
     * Back-side bitmap allocated by GetBitmapObjct; PaintWhiteDataIntoLackAreaDuplex paints into
     * it when no back file exists.
     */
    Bitmap mbTmpDuplexBuff = null;
    int m_nBitCnt = 0;
    int m_nBitDuplexCnt = 0;
    int m_nPixelCnt = 0;
    /**
     * Scan width modulo 32, computed when a BMP header is written; it sizes m_byAddScanDataBW.
     */
    int m_nRemainScanWidthPer32 = 0;
    /**
     * Zero bytes appended after every monochrome line: (width % 32) / 8 bytes. Example: width 2480
     * gives 2480 % 32 = 16, so 2 bytes follow each 310-byte line.
     */
    byte[] m_byAddScanDataBW = null;
    /**
     * Colour-plane flags for the planar layout; a bitmap row is complete once all three are set,
     * after which they are cleared for the next row.
     */
    boolean m_bBlue = false;
    boolean m_bGreen = false;
    boolean m_bRed = false;
    /**
     * True while the next plane for a row is the first one, so that plane overwrites the pixel
     * instead of being ORed with what the reused bitmap already holds.
     */
    boolean m_bFirstColor = false;
    /**
     * Chosen in StartScan: true when the device protocol type is above 3 and the model is not
     * flagged bIrrigalModel. It decides whether colour lines go straight to file or into
     * mbTmpBuff.
     */
    boolean m_bJpegComp = false;
    /**
     * Result of CheckAdfDocument on the first page, set in SendStartScanCmd. Even page numbers are
     * routed to the back-side stream only when this is true and duplex is requested.
     */
    boolean mbADFResult = false;
    /**
     * Current front-side .jpq file. For monochrome it stays empty until EndScan writes the
     * converted JPEG into it.
     */
    File m_dstFile = null;
    /**
     * The four lists are index-paired: m_dstFileBW[i] is the BMP whose conversion EndScan writes
     * to m_dstFileBWdst[i], and the same holds for the two duplex lists, so entries must always be
     * added to both members of a pair together.
     */
    List m_dstFileBWdst = new ArrayList();
    List m_dstFileBWDuplexdst = new ArrayList();
    /**
     * Raw BMP files of front pages, in creation order.
     */
    List m_dstFileBW = new ArrayList();
    List m_dstFileBWDuplex = new ArrayList();
    /**
     * Stream of the current front page: the BMP file for monochrome, the .jpq file otherwise. Null
     * means no page is open.
     */
    OutputStream m_outStream = null;
    /**
     * Back-side file and stream, opened by GetFileStream when the first line of an even page
     * arrives.
     */
    File m_dstFileDuplex = null;
    OutputStream m_outStreamDuplex = null;
    InputStream m_inStreamBW = null;
    /**
     * Filled by getPaperCornerInfo from a paper-corner record and handed to mthreadCheckScanImage
     * together with the page file.
     */
    private ImageCornerInfo mcImageCornerInfo = new ImageCornerInfo();
    /**
     * Set by StartScan and cleared by EndScan or when a first-read timeout ends; while set,
     * ReadScanDataDuplex accepts up to 36 read exceptions instead of 12.
     */
    boolean mbFirstRead = false;
    /**
     * Paths of the output files, handed out as a copy by getOutputFilePathList. Colour paths are
     * added when files are created, and monochrome paths only in EndScan after conversion.
     */
    ArrayList mFilePathList = new ArrayList<String>();

    /**
     * ADF document check made in StartScan, exposed through getIsAdf.
     */
    private boolean isAdf = false;

    private boolean m_bBottomUp;
    private boolean m_bDecoded;
    /**
     * Set false by RequestStartScan; CreateScanBuffer sizes a band buffer only when it is true.
     */
    private boolean m_bBandBuff;
    /**
     * Milliseconds the read methods sleep after an empty read; taken from DeviceProp in
     * RequestStartScan.
     */
    private int m_nReadWaitTime;
    /**
     * Phase of the job (see the SCAN_* note); each public step checks it before acting.
     */
    private int m_nScanState;
    /**
     * Latest decode or read result. SCAN_CANCEL here means a cancel has been sent and reading
     * continues until the device acknowledges it.
     */
    private int m_nScanStatus;
    /**
     * Set to 1 by RequestStartScan and decremented by EndPageScan when a page finishes.
     */
    private int m_nXferCount;
    /**
     * Pages started in this job; 0 marks the first page, for which SendStartScanCmd checks the
     * ADF, may query the document size and always sends the full start command.
     */
    private int m_nPageCount;
    private SCANIMGSIZE m_sScanImgSize;
    private SCANIMGSIZE m_sDevScanSize;
    private SCANIMGSIZE m_sDibBuffSize;
    /**
     * Timeouts obtained from DeviceProp; m_uCancelTimeout is how long EndScan sleeps after a
     * cancel that got no acknowledgement.
     */
    private int m_uStartTimeout;
    private int m_uScanTimeout;
    private int m_uCancelTimeout;
    /**
     * Holds the OpenDevice result in StartScan, where null means the open failed, and then a 128
     * KB array.
     */
    private byte[] m_byRxBuff;
    /**
     * Work buffer of the decoders: each read lands here, after any bytes of an unfinished record
     * kept at the start.
     */
    private byte[] m_byRxSaveBuff;
    /**
     * Count of unfinished-record bytes kept at the start of m_byRxSaveBuff; the next read appends
     * after them and adds them to its result.
     */
    private int m_nRxSaveLength;
    private long m_dwScanBuffAllocSize;
    private long m_dwOutputMaxSize;
    /**
     * Abort request checked by IsAbortScan; m_bAborted makes the cancel command go out only once.
     */
    private int m_nAbortScan;
    private boolean m_bAborted;
    /**
     * When true the next read call skips the device and returns only carried-over bytes; both read
     * methods clear it on return.
     */
    private boolean m_bReadSkip;
    /**
     * While true the decoders still consume line records but write nothing.
     */
    private boolean m_bIgnoreData;
    private int m_nReadDataSize;
    /**
     * Remaining scan buffer budget; ScanPageData resets it to the read buffer size before each
     * page.
     */
    private long m_dwScanBuffRemain;
    /**
     * Lines counted during the current ScanPageData call; the legacy path adds it to
     * m_lReadLineCount when the page loop ends.
     */
    private long m_lBandLineCount;
    /**
     * Lines received for the current front page. On the legacy path it is a running sum; on
     * protocol type 7 and above it is the device line number of the last written line.
     * PaintWhiteDataIntoLackArea paints from this row on.
     */
    private long m_lReadLineCount;
    /**
     * False after the device reports a reversed page direction on long-edge duplex;
     * GetScanningPageDir exposes it.
     */
    private boolean m_bPageOrder;
    /**
     * Set when a page ends while the direction is reversed; GetEndRevPageScn exposes it.
     */
    private boolean m_bRevPageScanFin;

    /**
     * Puts every field into its idle value; m_nXferCount starts at -1 and the phase at SCAN_CLOSE,
     * so nothing can run until RequestStartScan sets SCAN_READY.
     */
    public ScanMain() {
        if (this.m_cMfcScnRes != null) {
            this.m_cMfcScnRes = new MfcScnRes();
        }
        if (this.m_cMfcScnHed != null) {
            this.m_cMfcScnHed = new MfcScnHed();
        }
        this.m_cScanParam = null;
        this.m_cScanDev = null;
        this.m_cDevProp = null;
        this.m_bPreScan = false;
        this.m_bBottomUp = true;
        this.m_bDecoded = false;
        this.m_bBandBuff = false;
        this.m_nReadWaitTime = 0;
        this.m_nScanState = 0;
        this.m_nScanStatus = 0;
        this.m_nXferCount = -1;
        this.m_nPageCount = 0;
        this.m_sScanImgSize = new SCANIMGSIZE();
        this.m_sDevScanSize = new SCANIMGSIZE();
        this.m_sDibBuffSize = new SCANIMGSIZE();
        this.m_uStartTimeout = 0;
        this.m_uScanTimeout = 0;
        this.m_uCancelTimeout = 0;
        this.m_byRxBuff = null;
        this.m_byRxSaveBuff = null;
        this.m_nRxSaveLength = 0;
        this.m_dwScanBuffAllocSize = 0;
        this.m_dwOutputMaxSize = 0;
        this.m_nAbortScan = 0;
        this.m_bAborted = false;
        this.m_bReadSkip = false;
        this.m_bIgnoreData = false;
        this.m_nReadDataSize = 0;
        this.m_dwScanBuffRemain = 0;
        this.m_lBandLineCount = 0;
        this.m_lReadLineCount = 0;
        this.m_bPageOrder = true;
        this.m_bRevPageScanFin = false;
        this.mbFirstRead = false;
        mFilePathList.clear();
    }

    /**
     * The device answers with a cancel acknowledgement status, on which the decoders call
     * ClearSendCancelCmd.
     */
    private void CancelPageScan() {
        this.m_cScanDev.SendCancelCommand();
    }

    /**
     * Decides the buffer image size for the page and reports an allocation size to CScanParam; it
     * returns true in every case, so PageTopProcess always lets the page start.
     */
    private boolean CreateScanBuffer(long lReqSize) {
        if (this.m_bBandBuff) {
            long lBuffSize = ((long) this.m_cScanParam.GetNumBandBuff()) * 0;
            if (lBuffSize < lReqSize) {
                lBuffSize = lReqSize;
            }
            long lHeigh = this.m_cScanParam.AdjustScanHeight(lBuffSize / this.m_sScanImgSize.lWidthBytes);
            // Plain assignment makes m_sDibBuffSize refer to the same object as m_sScanImgSize, so
            // the height set on the next line also changes m_sScanImgSize.
            this.m_sDibBuffSize = this.m_sScanImgSize;
            this.m_sDibBuffSize.lHeightPixel = lHeigh;
        } else {
            this.m_sDibBuffSize = this.m_sScanImgSize;
        }
        // The reported allocation is 16384 bytes regardless of lReqSize.
        this.m_dwScanBuffAllocSize = 16384;
        this.m_cScanParam.SetScanBuffSize(this.m_dwScanBuffAllocSize);
        return true;
    }

    private int GetStatusCode(byte byCode, boolean bDuplexScan) {
        int nRet;
        String szLog;
        // Status bytes are zero or negative as Java bytes; each listed value becomes a SCAN_* code
        // and is logged. Example: -127 gives SCAN_PAGEEND (2), -126 gives SCAN_PAGELASTEND (6),
        // -125 and -29 give SCAN_CANCELACK (11).
        switch (byCode) {
            case -128:
                nRet = 3;
                szLog = "  [[[[[ Page end Detect ]]]]]";
                break;
            case -127:
                nRet = 2;
                szLog = "  [[[[[ NextPage Detect ]]]]]";
                break;
            case -126:
                nRet = 6;
                szLog = "  [[[[[ Page End Detect ]]]]]";
                break;
            case -125:
                nRet = 11;
                szLog = "  [[[[[ Cancel acknowledge ]]]]]";
                break;
            case -124:
                nRet = 4;
                szLog = "  [[[[[ Ordered page direction ]]]]]";
                break;
            case -123:
                nRet = 5;
                szLog = "  [[[[[ Reversed page direction ]]]]]";
                break;
            case -122:
                nRet = 11;
                // The STOP key also sets the cancel request, so the next IsAbortScan sends a
                // cancel command while the status returned is a cancel acknowledgement.
                this.m_nAbortScan = 1;
                szLog = "  [[[[[ STOP-Key pressed ]]]]]";
                break;
            case -121:
                nRet = 7;
                szLog = "  [[[[[ Get Paper Corner ]]]]]";
                break;
            case -62:
                nRet = 21;
                szLog = "  [[[[[ No document ]]]]]";
                break;
            case -61:
                nRet = 22;
                szLog = "  [[[[[ Document JAM ]]]]]";
                break;
            case -60:
                nRet = 23;
                szLog = "  [[[[[ Cover open ]]]]]";
                break;
            case -59:
                nRet = 24;
                szLog = "  [[[[[ Device Busy ]]]]]";
                break;
            case -58:
                nRet = 25;
                szLog = "  [[[[[ Device memory full ]]]]]";
                break;
            case -57:
            case -24:
                nRet = 29;
                szLog = "  [[[[[ ADF Colover Open Error (0x%X) ]]]]]";
                break;
            case -56:
                szLog = "  [[[[[ Document Size Error (0x%X) ]]]]]";
                Logger.d(TAG, szLog);
                // Document size, invalid parameter and service errors all collapse into
                // SCAN_ERROR; only the log line tells them apart.
                return 26;
            case -55:
                // A lock error also requests a cancel in the same way as the STOP key.
                this.m_nAbortScan = 1;
                nRet = 48;
                szLog = "  [[[[[ Secure Function Lock Error (0x%X) ]]]]]";
                break;
            case -53:
                nRet = 44;
                szLog = "  [[[[[ ADF Card Tray Open Start Error ]]]]]";
                break;
            case -52:
                nRet = 45;
                szLog = "  [[[[[ ADF Card Tray Close Start Error ]]]]]";
                break;
            case -51:
                nRet = 46;
                szLog = "  [[[[[ ADF Card Tray Open Error ]]]]]";
                break;
            case -50:
                nRet = 47;
                szLog = "  [[[[[ ADF Card Tray Close Error ]]]]]";
                break;
            case -49:
                nRet = 38;
                szLog = "  [[[[[ Document is Less B4 Error]]]]]";
                break;
            case -48:
                szLog = "  [[[[[ Invalid command parameter ]]]]]";
                Logger.d(TAG, szLog);
                return 26;
            case -29:
                nRet = 11;
                szLog = "  [[[[[ Cancel acknowledge ]]]]]";
                break;
            case -27:
            case -26:
            case -25:
                szLog = "  [[[[[ Service Error (0x%X) ]]]]]";
                Logger.d(TAG, szLog);
                return 26;
            case -23:
                nRet = 37;
                szLog = "  [[[[[ Document is on Output-Tray Error (0x%X) ]]]]]";
                break;
            case -22:
                nRet = 36;
                szLog = "  [[[[[ Some Papers Feed ]]]]]";
                break;
            case -21:
                nRet = 39;
                szLog = "  [[[[[ Top Cover Open Error (Reading) ]]]]]";
                break;
            case -20:
                nRet = 40;
                szLog = "  [[[[[ Top Cover Open Error (Before reading) ]]]]]";
                break;
            case -19:
                nRet = 41;
                szLog = "  [[[[[ Card insert Error ]]]]]";
                break;
            case -18:
                nRet = 42;
                szLog = "  [[[[[ No Card Error ]]]]]";
                break;
            case -17:
                nRet = 43;
                szLog = "  [[[[[ Card slot Jam Error ]]]]]";
                break;
            default:
                // Any value not listed, including positive ones, is reported as SCAN_ERROR.
                Logger.d(TAG, "Unknown Error is " + String.valueOf(byCode));
                return 26;
        }
        Logger.d(TAG, szLog);
        return nRet;
    }

    /**
     * A cancel request never returns true: the cancel command is sent once, status becomes
     * SCAN_CANCEL and reading goes on so the acknowledgement can still be drained. A timeout
     * request returns true whenever status is SCAN_CANCEL, or on the first call after it was set;
     * later calls with another status return false.
     */
    private boolean IsAbortScan(int nScanStatus) {
        if (this.m_nAbortScan == ABORTSCAN_CANCEL) {
            if (!this.m_bAborted) {
                this.m_cScanDev.SetCancel(true);
                CancelPageScan();
                this.m_nScanStatus = 10;
                this.m_bAborted = true;
            }
        } else if (this.m_nAbortScan == ABORTSCAN_TIMEOUT) {
            if (this.m_nScanStatus == 10) {
                return true;
            }
            if (!this.m_bAborted) {
                this.m_bAborted = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the page direction state for a new page before sizing its buffer; the result is that
     * of CreateScanBuffer.
     */
    private boolean PageTopProcess() {
        this.m_bPageOrder = true;
        this.m_bRevPageScanFin = false;
        return CreateScanBuffer(this.m_dwOutputMaxSize);
    }

    // Fills the rows that were not received with white and saves the page again.
    private int PaintWhiteDataIntoLackArea() {
        // Decoding into RGB_565 uses two bytes per pixel; if decoding runs out of memory the page
        // is left as received.
        System.gc();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        if (this.m_dstFile.exists()) {
            Bitmap srcBitmap;
            try {
                srcBitmap = BitmapFactory.decodeFile(this.m_dstFile.getPath(), option);
            } catch (OutOfMemoryError e) {
                Logger.w(TAG, "Low memory: Can't use Bitmap.decodeFile");
                srcBitmap = null;
            }
            // Only pages with fewer received lines than the decoded height are painted. Example:
            // height 3508 with 3000 lines read paints rows 3000 to 3507; -1 is opaque white as an
            // ARGB int.
            if (srcBitmap != null && this.m_lReadLineCount < srcBitmap.getHeight()) {
                Bitmap dstBitmap;
                try {
                    // A decoded bitmap is immutable, so a mutable copy is needed before setPixel
                    // can be used.
                    dstBitmap = srcBitmap.copy(Bitmap.Config.RGB_565, true);
                } catch (OutOfMemoryError e) {
                    Logger.w(TAG, "Low memory: Can't use Bitmap.copy1");
                    srcBitmap.recycle();
                    srcBitmap = null;
                    dstBitmap = null;
                }
                if (dstBitmap != null) {
                    for (int x = 0; x < dstBitmap.getWidth(); x++) {
                        for (int y = (int) this.m_lReadLineCount; y < dstBitmap.getHeight(); y++) {
                            dstBitmap.setPixel(x, y, -1);
                        }
                    }
                    // The painted image replaces the file as JPEG at quality 50; if the stream
                    // cannot be opened the file is left as it was.
                    try {
                        this.m_outStream = new FileOutputStream(this.m_dstFile);
                    } catch (FileNotFoundException e) {
                    }
                    if (this.m_outStream != null) {
                        dstBitmap.compress(Bitmap.CompressFormat.JPEG, 50, this.m_outStream);
                        try {
                            this.m_outStream.flush();
                        } catch (IOException e) {
                        }
                        try {
                            this.m_outStream.close();
                        } catch (IOException e) {
                        }
                        this.m_outStream = null;
                    }
                    dstBitmap.recycle();
                }
            }
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }
        } else if (this.mbTmpBuff != null && this.m_cScanParam.GetScanType() == 0) {
            for (int x = 0; x < this.mbTmpBuff.getWidth(); x++) {
                for (int y = (int) this.m_lReadLineCount; y < this.mbTmpBuff.getHeight(); y++) {
                    this.mbTmpBuff.setPixel(x, y, -1);
                }
            }
        }
        // The result is SCAN_LASTEND in every case.
        return 3;
    }

    // Back side version; on short edge binding the page is rotated by 180 degrees first.
    private int PaintWhiteDataIntoLackAreaDuplex() {
        System.gc();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        // nResult stays SCAN_LASTEND unless the 180-degree rotation runs out of memory, in which
        // case it becomes SCAN_OME; EndPageScan copies that into m_nScanStatus.
        int nResult = 3;
        if (this.m_dstFileDuplex.exists()) {
            Bitmap srcBitmap;
            try {
                srcBitmap = BitmapFactory.decodeFile(this.m_dstFileDuplex.getPath(), option);
            } catch (OutOfMemoryError e) {
                Logger.w(TAG, "Low memory: Can't use Bitmap.decodeFile");
                srcBitmap = null;
            }
            if (srcBitmap != null) {
                Bitmap dstBitmap;
                // Long-edge binding: missing rows are at the bottom, painted from
                // m_lReadLineCountDuplex down. The copy is saved back even when nothing had to be
                // painted.
                if (this.m_cScanParam.m_sScanParam.wDupEdgeType == 1) {
                    try {
                        dstBitmap = srcBitmap.copy(Bitmap.Config.RGB_565, true);
                    } catch (OutOfMemoryError e) {
                        Logger.w(TAG, "Low memory: Can't use Bitmap.copy2");
                        srcBitmap.recycle();
                        srcBitmap = null;
                        dstBitmap = null;
                    }
                    if (dstBitmap != null && this.m_lReadLineCountDuplex < dstBitmap.getHeight()) {
                        for (int x = 0; x < dstBitmap.getWidth(); x++) {
                            for (int y = (int) this.m_lReadLineCountDuplex; y < dstBitmap.getHeight(); y++) {
                                dstBitmap.setPixel(x, y, -1);
                            }
                        }
                    }
                } else if (this.m_cScanParam.m_sScanParam.wDupEdgeType == 2) {
                    // Short-edge binding: the page is turned 180 degrees, which moves the missing
                    // rows to the top. Example: height 3508 with 3000 lines read paints rows 0 to
                    // 507. The rotated image is what gets saved.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180.0F);
                    int height = srcBitmap.getHeight();
                    int width = srcBitmap.getWidth();
                    try {
                        dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
                    } catch (OutOfMemoryError e) {
                        Logger.w(TAG, "Low memory: Can't use Bitmap.copy3");
                        nResult = 34;
                        srcBitmap.recycle();
                        srcBitmap = null;
                        dstBitmap = null;
                    }
                    if (dstBitmap != null && this.m_lReadLineCountDuplex < dstBitmap.getHeight()) {
                        for (int x = 0; x < dstBitmap.getWidth(); x++) {
                            for (int y = 0; y < (int) (dstBitmap.getHeight() - this.m_lReadLineCountDuplex); y++) {
                                dstBitmap.setPixel(x, y, -1);
                            }
                        }
                    }
                } else {
                    // Any other edge type leaves the file untouched.
                    dstBitmap = null;
                }
                if (dstBitmap != null) {
                    try {
                        this.m_outStreamDuplex = new FileOutputStream(this.m_dstFileDuplex);
                    } catch (FileNotFoundException e) {
                    }
                    if (this.m_outStreamDuplex != null) {
                        dstBitmap.compress(Bitmap.CompressFormat.JPEG, 50, this.m_outStreamDuplex);
                        try {
                            this.m_outStreamDuplex.flush();
                        } catch (IOException e) {
                        }
                        try {
                            this.m_outStreamDuplex.close();
                        } catch (IOException e) {
                        }
                        this.m_outStreamDuplex = null;
                    }
                }
                if (dstBitmap != null) {
                    dstBitmap.recycle();
                }
                if (srcBitmap != null) {
                    srcBitmap.recycle();
                }
            }
        } else if (this.mbTmpDuplexBuff != null && this.m_cScanParam.GetScanType() == 0) {
            // The in-memory fallback handles only long-edge binding.
            if (this.m_cScanParam.m_sScanParam.wDupEdgeType == 1) {
                for (int x = 0; x < this.mbTmpDuplexBuff.getWidth(); x++) {
                    for (int y = (int) this.m_lReadLineCountDuplex; y < this.mbTmpDuplexBuff.getHeight(); y++) {
                        this.mbTmpDuplexBuff.setPixel(x, y, -1);
                    }
                }
            }
        }
        return nResult;
    }

    /**
     * Both kinds of timeout end the whole job through EndScan.
     */
    private void TimeoutPageScan(boolean bCancelTimeout) throws OutOfMemoryException {
        EndScan();
    }

    public int StartPageScan() throws OutOfMemoryException,IOException {
        // Legacy devices (protocol type below 7) get their page file opened here for every page;
        // newer devices get files opened lazily inside ScanDataProcessDuplex when the first line
        // of a page arrives. Both paths act only in phase SCAN_OPEN and return the resulting
        // phase.
        if (this.m_cScanDev.m_cScannerProp.m_DevInfoHead.nProtcolType < 7) {
            if (this.m_nScanState == 2) {
                // The current area size is read first because PageTopProcess and CreateScanBuffer
                // size the buffer from it.
                this.m_cScanParam.GetCurrScanAreaSize(this.m_sScanImgSize);
                StartDecodeStretchProc();
                boolean bPageTop = PageTopProcess();
                // A cancel left pending from the previous page must be cleared before the new
                // start command.
                this.m_cScanDev.ClearSendCancelCmd();
                if (bPageTop) {
                    String sJpg,sBmp,strOue;
                    int nMk =0;
                    this.nval = 0;
                    // On this path the return value of SendStartScanCmd is not checked; the phase
                    // moves to SCAN_XFER regardless.
                    SendStartScanCmd();
                    this.m_nPageCount++;
                    boolean bDupScanType = this.m_cScanParam.m_sScanParam.bDupScanType;
                    this.m_nScanState = 3;
                    this.m_bIgnoreData = false;
                    this.m_lBandLineCount = 0;
                    this.m_lReadLineCount = 0;
                    this.m_nReadDataSize = 0;
                    this.m_bBlue = false;
                    this.m_bGreen = false;
                    this.m_bRed = false;
                    this.m_bFirstColor = true;

                    m_nPageNumberView ++;
                    Date date  = new Date();
                    // The short locale date has its slashes removed so the file name contains no
                    // path separator.
                    String Date =SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(date);
                    sJpg = Date.replace("/", "");
                    // Both names start with counter zero: three digits for the .jpq file and six
                    // for the .bmp file.
                    strOue = BrFolder.mExternalScanFolder.getPath() + "/Scan" + sJpg + "_000" + SZ_JPQ;
                    sBmp = BrFolder.mExternalScanFolder.getPath() + "/Scan" + sJpg + "_000000" + SZ_BMP;

                    /**
                     * 判断目录是否存在
                     ***/
                    if(!(BrFolder.mExternalScanFolder.exists()))
                    {
                    	BrFolder.mExternalScanFolder.mkdirs();
                    }
                    File fileJpg = new File(strOue);
                    File fileBmp = new File(sBmp);
                    if (Environment.getExternalStorageDirectory().canWrite()&&BrFolder.mExternalScanFolder.canWrite()) {

                    	/*****
                    	 * 防止图片文件被Gallery搜索到
                    	 ***/
                    	File noMediaFile=new File(BrFolder.mExternalScanFolder.getPath()+"/.nomedia");
                    	if(!(noMediaFile.exists()))
                    	{
                    		noMediaFile.createNewFile();
                    	}
                        // createNewFile returns false when the name is taken, so the counter is
                        // raised until a free name appears. Example: if _000.jpq exists, _001.jpq
                        // is tried next.
                        while (!fileJpg.createNewFile()) {
                            strOue = strOue.replaceFirst(String.format("%03d", nMk), String.format("%03d", nMk + 1));
                            fileJpg = new File(strOue);
                            nMk++;
                        }

                        m_dstFile = fileJpg;
                        // Each new .jpq is recorded as the conversion target of the BMP added just
                        // below, keeping the two lists paired.
                        m_dstFileBWdst.add(m_dstFile);

                        nMk =0;
                        while (!fileBmp.createNewFile()) {
                            sBmp = sBmp.replaceFirst(String.format("%06d", nMk), String.format("%06d", nMk + 1));
                            fileBmp = new File(sBmp);
                            nMk++;
                        }

                        m_dstFileBW.add(fileBmp);
                        // Monochrome data go raw into the BMP file and colour data into the .jpq
                        // file.
                        if(m_cScanParam.GetScanType()==0){
                            m_outStream=new FileOutputStream(fileBmp);
                        }else{
                            m_outStream=new FileOutputStream(m_dstFile);
                        }
                        if(m_cScanParam.GetScanType() != 0){
                            // Colour output is listed right away; monochrome paths are listed only
                            // by EndScan after conversion.
                            mFilePathList.add(m_dstFile.getPath());
                        }
                        if ((m_outStream != null) && (m_cScanParam.GetScanType()==0)){
                            // The BMP header is written once, before any line, from the real scan
                            // size. Example: width 2480 gives a remainder of 16 and a 2-byte pad
                            // after each line.
                            this.m_nBitCnt = 0;
                            if (this.mbTmpBuff == null) {
                                CreateBmpHeader bmpHeader = new CreateBmpHeader();
                                bmpHeader.SetXsize((int) this.m_lRealScanwidth);
                                this.m_nRemainScanWidthPer32 = ((int) (this.m_lRealScanwidth % 32));
                                this.m_byAddScanDataBW = new byte[(this.m_nRemainScanWidthPer32 / 8)];
                                bmpHeader.SetAddXsize(this.m_nRemainScanWidthPer32);
                                bmpHeader.SetYsize((int) this.m_lRealScanHeight);
                                bmpHeader.SaveBitmapHeader((FileOutputStream)m_outStream);
                            }
                        } else if (!this.m_bJpegComp && (m_outStream != null) && (m_cScanParam.GetScanType()==1)
                                && this.mbTmpBuff == null) {
                            try {
                                this.mbTmpBuff = Bitmap.createBitmap((int) this.m_lRealScanwidth, (int) this.m_lRealScanHeight, Bitmap.Config.RGB_565);
                                this.mbTmpBuff.setDensity(200);
                            } catch (OutOfMemoryError e2) {
                                Logger.w(TAG, "Low memory: Can't use Bitmap.createBitmap");
                                throw new OutOfMemoryException();
                            }
                        }
                    } else {
                        // If external storage or the scan folder cannot be written, the page does
                        // not start and the phase becomes SCAN_ERROR.
                        this.m_nScanState = 26;
                    }
                }
            }
        } else if (this.m_nScanState == 2) {
            this.m_cScanParam.GetCurrScanAreaSize(this.m_sScanImgSize);
            StartDecodeStretchProc();
            boolean bPageTop = PageTopProcess();
            this.m_cScanDev.ClearSendCancelCmd();
            if (bPageTop) {
                this.nval = 0;
                // A result of 2 means SendStartScanCmd recorded no error and the phase stayed
                // SCAN_OPEN; any other value, such as SCAN_DUPLEXSIZEERROR or SCAN_TIMEOUT from
                // the size query, becomes the phase and the page does not start.
                int ho = SendStartScanCmd();
                if (ho == 2) {
                    this.m_nPageCount++;
                    this.m_nScanState = 3;
                    this.m_bIgnoreData = false;
                    this.m_lBandLineCount = 0;
                    this.m_nReadDataSize = 0;
                    this.m_nBitCnt = 0;
                    this.m_nBitDuplexCnt=0;
                    this.m_bBlue = false;
                    this.m_bGreen = false;
                    this.m_bRed = false;
                    this.m_bFirstColor = true;
                } else {
                    this.m_nScanState = ho;
                }
            }
        }
        return this.m_nScanState;
    }

    private boolean StartDecodeStretchProc() {
        return true;
    }

    private int ReadScanData(byte[] byConvBuff, int nConvLength, int nScanStatus) {
        // Blocks until data arrive, an abort applies or a timeout status is set. The result counts
        // the bytes now at the start of m_byRxSaveBuff, including bytes carried over from the last
        // decode pass; -1 remains when the loop ends through IsAbortScan.
        int nReturnLen = -1;
        if (this.m_bReadSkip) {
            nReturnLen = 0;
        } else {
            int nTimeoutCount = 0;
            int readLen = 0;
            int nRetryCount = 0;
            // IsAbortScan runs before every device read, so a cancel is sent at the latest on the
            // next pass.
            while (!IsAbortScan(nScanStatus)) {
                try {
                    readLen = this.m_cScanDev.ReadDeviceData(byConvBuff);
                } catch (IOException e) {
                    nTimeoutCount++;
                    Logger.w(TAG, "ReadScanData: Timeout occurred. ");
                    // While cancelling or after the last page, three read exceptions are enough to
                    // give up with SCAN_CANCELTIMEOUT.
                    if (this.m_nScanStatus == 10 || this.m_nScanStatus == 3) {
                        if (nTimeoutCount >= 3) {
                            this.m_nAbortScan = 2;
                            this.m_nScanStatus = 32;
                            this.m_bReadSkip = false;
                            readLen = -1;
                        }
                    } else if (nTimeoutCount < 12 || this.mbFirstRead) {
                        if (nTimeoutCount >= 12 && this.mbFirstRead) {
                            Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                            if (this.m_nScanStatus != 10) {
                                this.m_nScanStatus = 20;
                            }
                            this.m_nAbortScan = 2;
                            this.mbFirstRead = false;
                            this.m_bReadSkip = false;
                            readLen = -1;
                        }
                    } else {
                        Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                        if (this.m_nScanStatus != 10) {
                            this.m_nScanStatus = 20;
                        }
                        this.m_nAbortScan = 2;
                        this.m_bReadSkip = false;
                        readLen = -1;
                    }
                } catch (InterruptedException e2) {
                    nTimeoutCount++;
                    Logger.w(TAG, "ReadScanData: Timeout occurred. ");
                    if (this.m_nScanStatus == 10) {
                        if (nTimeoutCount >= 3) {
                            this.m_nAbortScan = 2;
                            this.m_nScanStatus = 32;
                            this.m_bReadSkip = false;
                            readLen = -1;
                        }
                    } else if (nTimeoutCount < 12) {
                        if (nTimeoutCount >= 12 && this.mbFirstRead) {
                            Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                            if (this.m_nScanStatus != 10) {
                                this.m_nScanStatus = 20;
                            }
                            this.m_nAbortScan = 2;
                            this.mbFirstRead = false;
                            this.m_bReadSkip = false;
                            readLen = -1;
                        }
                    } else {
                        Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                        if (this.m_nScanStatus != 10) {
                            this.m_nScanStatus = 20;
                        }
                        this.m_nAbortScan = 2;
                        this.m_bReadSkip = false;
                        readLen = -1;
                    }
                }
                // An empty read counts as a retry. After mNormalTimeoutCount empty reads
                // (mCancelTimeoutCount while cancelling) the status becomes SCAN_TIMEOUT or
                // SCAN_CANCELTIMEOUT, and the sleep is skipped once that status is set.
                if (readLen == 0) {
                    nRetryCount++;
                    if (this.m_nScanStatus == 10) {
                        if (nRetryCount >= this.mCancelTimeoutCount) {
                            this.m_nScanStatus = 32;
                        }
                    } else if (nRetryCount >= this.mNormalTimeoutCount) {
                        this.m_nScanStatus = 20;
                    }

                    if ((this.m_nScanStatus != 32) && (this.m_nScanStatus != 20)) {
                        try {
                            Thread.sleep((long)this.m_nReadWaitTime);
                        } catch (InterruptedException e) {
                        }
                    }
                } else if (readLen < 0) {
                    this.m_nAbortScan = 2;
                    if (this.m_nScanStatus != 20) {
                        if (this.m_nScanStatus == 10) {
                            this.m_nScanStatus = 32;
                        } else {
                            this.m_nScanStatus = 20;
                        }
                    }
                }
                if (readLen > 0 || this.m_nScanStatus == 32 || this.m_nScanStatus == 20) {
                    nReturnLen = readLen;
                    break;
                }
            }
        }
        // With nothing carried over, the new bytes go to offset 0. Otherwise they are appended
        // after the kept bytes and the total is returned. Example: 340 kept and 1000 read gives a
        // copy at offset 340 and a result of 1340. No copy is made when the total would reach
        // 131072 or the status is a timeout or cancel.
        if (!this.m_bReadSkip && this.m_nRxSaveLength <= 0) {
            if ((byConvBuff != null) && (this.m_byRxSaveBuff != null) && (nReturnLen < 131072) && (nReturnLen > 0) && (this.m_nScanStatus != 20) && (this.m_nScanStatus != 10)) {
                System.arraycopy(byConvBuff, 0, this.m_byRxSaveBuff, 0, nReturnLen);
            }
        } else {
            if ((byConvBuff != null) && (this.m_byRxSaveBuff != null) && ((nReturnLen + this.m_nRxSaveLength) < 131072) && (nReturnLen > 0) && (this.m_nScanStatus != 20) && (this.m_nScanStatus != 10)) {
                System.arraycopy(byConvBuff, 0, this.m_byRxSaveBuff, this.m_nRxSaveLength, nReturnLen);
            }
            nReturnLen += this.m_nRxSaveLength;
            this.m_nRxSaveLength = 0;
        }
        this.m_bReadSkip = false;
        return nReturnLen;
    }

    private int ReadScanDataDuplex(byte[] byConvBuff, int nConvLength, int nScanStatus) {
        // Duplex-path variant of ReadScanData with three differences: an abort returns -1 at once,
        // the first read of the job tolerates up to 36 read exceptions, and the carried-over count
        // is added only when the new bytes were actually copied.
        int nReturnLen;
        if (this.m_bReadSkip) {
            nReturnLen = 0;
        } else {
            int nTimeoutCount = 0;
            int nRetryCount = 0;
            nReturnLen = 0;
            do {
                if (IsAbortScan(nScanStatus)) {
                    nReturnLen = -1;
                    break;
                }
                try {
                    nReturnLen = this.m_cScanDev.ReadDeviceData(byConvBuff);
                } catch (IOException e) {
                    nTimeoutCount++;
                    Logger.w(TAG, "ReadScanData: Timeout occurred. ");
                    if (this.m_nScanStatus == 10 || this.m_nScanStatus == 3) {
                        if (nTimeoutCount >= 3) {
                            this.m_nAbortScan = 2;
                            this.m_nScanStatus = 32;
                            this.m_bReadSkip = false;
                            nReturnLen = -1;
                        }
                    } else if (nTimeoutCount < 12 || this.mbFirstRead) {
                        // While mbFirstRead is set, the first data may take up to 36 consecutive
                        // read exceptions before SCAN_TIMEOUT, compared with 12 afterwards.
                        if (nTimeoutCount >= 36 && this.mbFirstRead) {
                            Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                            if (this.m_nScanStatus != 10) {
                                this.m_nScanStatus = 20;
                            }
                            this.m_nAbortScan = 2;
                            this.mbFirstRead = false;
                            nReturnLen = -1;
                        }
                    } else {
                        Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                        if (this.m_nScanStatus != 10) {
                            this.m_nScanStatus = 20;
                        }
                        this.m_nAbortScan = 2;
                        nReturnLen = -1;
                    }
                } catch (InterruptedException e2) {
                    nTimeoutCount++;
                    Logger.w(TAG, "ReadScanData: Timeout occurred. ");
                    if (this.m_nScanStatus == 10) {
                        if (nTimeoutCount >= 3) {
                            this.m_nAbortScan = 2;
                            this.m_nScanStatus = 32;
                            this.m_bReadSkip = false;
                            nReturnLen = -1;
                        }
                    } else if (nTimeoutCount < 12) {
                        if (nTimeoutCount >= 36 && this.mbFirstRead) {
                            Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                            if (this.m_nScanStatus != 10) {
                                this.m_nScanStatus = 20;
                            }
                            this.m_nAbortScan = 2;
                            this.mbFirstRead = false;
                            nReturnLen = -1;
                        }
                    } else {
                        Logger.w(TAG, "ReadScanData: 12times Timeout occurred. ");
                        if (this.m_nScanStatus != 10) {
                            this.m_nScanStatus = 20;
                        }
                        this.m_nAbortScan = 2;
                        nReturnLen = -1;
                    }
                }
                if (nReturnLen == 0) {
                    nRetryCount++;
                    if (this.m_nScanStatus == 10) {
                        if (nRetryCount >= this.mCancelTimeoutCount) {
                            this.m_nScanStatus = 32;
                        }
                    } else if (nRetryCount >= this.mNormalTimeoutCount) {
                        this.m_nScanStatus = 20;
                    }

                    if ((this.m_nScanStatus != 32) && (this.m_nScanStatus != 20)) {
                        try {
                            Thread.sleep((long)this.m_nReadWaitTime);
                        } catch (InterruptedException e) {
                        }
                    }
                } else if (nReturnLen < 0) {
                    this.m_nAbortScan = 2;
                    if (this.m_nScanStatus != 20) {
                        if (this.m_nScanStatus == 10) {
                            this.m_nScanStatus = 32;
                        } else {
                            this.m_nScanStatus = 20;
                        }
                    }
                }
            } while (nReturnLen <= 0 && this.m_nScanStatus != 32 && this.m_nScanStatus != 20);
        }
        if (!this.m_bReadSkip && this.m_nRxSaveLength <= 0) {
            if ((byConvBuff != null) && (this.m_byRxSaveBuff != null) && (nReturnLen < 131072) && (nReturnLen > 0) && (this.m_nScanStatus != 20) && (this.m_nScanStatus != 10)) {
                System.arraycopy(byConvBuff, 0, this.m_byRxSaveBuff, 0, nReturnLen);
            }
        } else if ((byConvBuff != null) && (this.m_byRxSaveBuff != null) && ((nReturnLen + this.m_nRxSaveLength) < 131072) && (nReturnLen > 0) && (this.m_nScanStatus != 20) && (this.m_nScanStatus != 10)) {
            System.arraycopy(byConvBuff, 0, this.m_byRxSaveBuff, this.m_nRxSaveLength, nReturnLen);
            nReturnLen += this.m_nRxSaveLength;
            this.m_nRxSaveLength = 0;
        }
        this.m_bReadSkip = false;
        return nReturnLen;
    }

    /**
     * Legacy decoder for nRxRemainSize bytes at the start of m_byRxSaveBuff. A record is one
     * status byte (zero or negative) or a line: header byte, 2-byte little-endian length, then
     * that many data bytes. The result is 0 to keep reading or a SCAN_* status; bytes of an
     * incomplete line are moved to the buffer start and counted in m_nRxSaveLength for the next
     * read.
     */
    private int ScanDataProcess(int nRxRemainSize, boolean bBottomUp, boolean bDuplexScan) throws IOException {
        ScanCmdParam pschInfo = new ScanCmdParam();
        this.m_cScanParam.SetupScanCmdParam(pschInfo, true);
        boolean bDecodeEnd = false;
        this.m_nRxSaveLength = 0;
        byte byCode;
        int wLength, nReadedSize, nLineCount, nPackCnt, nColorShift;
        // Width in bytes of one image line, subtracted from the buffer budget when a page ends.
        long m_dwOutputSize = this.m_sScanImgSize.lWidthBytes;
        long dwScanBuffRemain = this.m_dwScanBuffRemain;
        long lBandLineCount = this.m_lBandLineCount;
        // A pending cancel is passed through as SCAN_CANCEL, so ScanPageData keeps reading until
        // the acknowledgement arrives.
        int nScanStatus = this.m_nScanStatus == 10 ? 10 : 0;
        nReadedSize = nLineCount = nPackCnt = nColorShift = 0;
        // A pass that does not continue sets bDecodeEnd, so the method returns after a status
        // byte, an incomplete record, or once the buffer is used up.
        while (!bDecodeEnd) {
            if (this.m_bDecoded) {
                continue;
            }
            if (nRxRemainSize >= 1) {
                byCode = this.m_byRxSaveBuff[nReadedSize];
                if (byCode <= 0) {
                    nRxRemainSize--;
                    if (byCode == 0) {
                        // A zero byte counts one band line unless data are being ignored during a
                        // cancel.
                        if ((!this.m_bIgnoreData) || (this.m_nScanStatus != 10)) {
                            lBandLineCount++;
                        }
                        continue;
                    }
                    nScanStatus = GetStatusCode(byCode, bDuplexScan);
                    if (nScanStatus == SCAN_PAGEEND && nRxRemainSize >= 1) {
                        byCode = this.m_byRxSaveBuff[nReadedSize];
                        if (byCode <= 0) {
                            nScanStatus = GetStatusCode(byCode, bDuplexScan);
                            nRxRemainSize--;
                        }
                        // A monochrome page that ended short is padded with zero bytes so the BMP
                        // holds as many bytes as its header promises. Example: expected 8,699,840
                        // pixels and 1,000,000 bytes read give 1,087,480 − 1,000,000 + 1 = 87,481
                        // bytes.
                        if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                            byte[] byOut = new byte[(int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L)];
                            Arrays.fill(byOut, (byte) 0);
                            m_outStream.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                        }
                    }
                    if ((nScanStatus == SCAN_PAGEEND || nScanStatus == SCAN_LASTEND)
                            && (this.m_lExpevtedDataSize > (this.m_lReadedDataSize * 8L)) && (pschInfo.wScanType == 0)){
                        byte[] byOut = new byte[(int) (((this.m_lExpevtedDataSize/8) - this.m_lReadedDataSize) + 1)];
                        Arrays.fill(byOut,(byte) 0);
                        m_outStream.write(byOut,0,(int) (((this.m_lExpevtedDataSize/8) - this.m_lReadedDataSize) + 1));
                    }

                    // The acknowledgement completes the cancel, so the pending cancel flag is
                    // cleared.
                    if(nScanStatus == SCAN_CANCELACK)
                    {
                        this.m_cScanDev.ClearSendCancelCmd();
                    }
                    // For the errors in isRetryError the newest output files are deleted, so a
                    // failed page leaves no partial image behind.
                    if(isRetryError(nScanStatus))
                    {
                        if(m_dstFile != null)
                        {
                            File file1=new File(m_dstFile.getPath());
                            file1.delete() ;
                        }

                        if(m_dstFileDuplex != null)
                        {
                             File file2=  new File( m_dstFileDuplex.getPath());
                             file2.delete();
                        }

                        if(m_dstFileBW != null && m_dstFileBW.size() > 0)
                        {
                            ((File)m_dstFileBW.get(m_dstFileBW.size() - 1)).delete();
                        }
                        if(m_dstFileBWdst != null && m_dstFileBWdst.size() > 0)
                        {
                          ((File)m_dstFileBWdst.get(m_dstFileBWdst.size() - 1)).delete();
                        }
                        if(m_dstFileBWDuplex != null && m_dstFileBWDuplex.size() > 0)
                        {
                             ((File)m_dstFileBWDuplex.get(m_dstFileBWDuplex.size() - 1)).delete();
                        }
                        if(m_dstFileBWDuplexdst != null && m_dstFileBWDuplexdst.size() > 0)
                        {
                            ((File)m_dstFileBWDuplexdst.get(m_dstFileBWDuplexdst.size() - 1)).delete();
                        }
                    }

                    // A reversed page on long-edge duplex flips the direction flag; a page end
                    // while reversed marks the reversed page as finished; any other status
                    // restores normal order.
                    if (nScanStatus == SCAN_REVERSED && pschInfo.wDupEdgeType == 1) {
                        this.m_bPageOrder = false;
                        this.m_bRevPageScanFin = false;
                    } else if (!this.m_bPageOrder && (nScanStatus == SCAN_PAGEEND || nScanStatus == SCAN_LASTEND)) {
                        this.m_bRevPageScanFin = true;
                    } else {
                        this.m_bPageOrder = true;
                        this.m_bRevPageScanFin = false;
                    }
                    // Everything after a status byte stays counted as carried over.
                    this.m_nRxSaveLength = nRxRemainSize;
                } else {
                    // Line header of plane / packed color data
                    if (!this.m_bJpegComp && pschInfo.wScanType == 1) {
                        // Header bits pick the colour layout, and combinations not tested keep the
                        // previous layout. With 0x40 set and 0x20 clear: 0x50 means packed triples
                        // with shift 1 and 0x54 packed with shift 2; 0x4C is the plane with shift
                        // 0, 0x48 the plane with shift 8, and 0x44 the plane with shift 16.
                        if ((byCode & 0x80) == 128) {
                        } else if ((byCode & 64) == 64 && (byCode & 32) != 32) {
                            if ((byCode & 16) == 16) {
                                if ((byCode & 8) != 8) {
                                    if ((byCode & 4) == 4) {
                                        nColorShift = 2;
                                    } else {
                                        nColorShift = 1;
                                    }
                                    nPackCnt = 1;
                                }
                            } else if ((byCode & 8) == 8) {
                                if ((byCode & 4) == 4) {
                                    nColorShift = 0;
                                } else {
                                    nColorShift = 8;
                                }
                                nPackCnt = 0;
                            } else if ((byCode & 4) == 4) {
                                nColorShift = 16;
                                nPackCnt = 0;
                            }
                        }
                    }

                    // Fewer than 3 bytes cannot hold the length field, so the rest waits for the
                    // next read.
                    if (nRxRemainSize < 3) {
                        this.m_nRxSaveLength = nRxRemainSize;
                    } else {
                        // Little-endian 16-bit length. Example: bytes 0x36 and 0x01 give 54 + 256
                        // = 310.
                        wLength = (this.m_byRxSaveBuff[nReadedSize + 1] & 0xff) + ((this.m_byRxSaveBuff[nReadedSize + 2] << 8) & 65280);
                        // Only a complete record (3 header bytes plus data) is decoded now.
                        if (nRxRemainSize >= wLength + 3) {
                            if (!this.m_bIgnoreData && this.m_nScanStatus != 10) {
                                if (this.m_outStream == null) {
                                    continue;
                                }
                                // Monochrome lines are written with their padding. Progress is
                                // bytes × 800 / pixels, i.e. percent of pixels / 8. Example:
                                // 543,740 of 8,699,840 gives 50.
                                if (pschInfo.wScanType == 0) {
                                    if (this.m_outStream != null) {
                                        m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3, wLength);
                                        m_outStream.write(this.m_byAddScanDataBW, 0, this.m_byAddScanDataBW.length);
                                    }
                                    this.m_lReadedDataSize += wLength;
                                    nval = (int) ((this.m_lReadedDataSize * 800) / this.m_lExpevtedDataSize);
                                    mCallback.onBrProgressChanged(nval);
                                    mProgressValue = nval;

                                    nReadedSize += (wLength + 3);
                                    nRxRemainSize -= (wLength + 3);
                                    nLineCount++;
                                    continue;
                                }
                                // JPEG data are written unchanged; progress here is bytes × 100 /
                                // pixels.
                                if (this.m_bJpegComp) {
                                    m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3, wLength);
                                    this.m_lReadedDataSize += wLength;
                                    nval = (int) ((this.m_lReadedDataSize * 100) / this.m_lExpevtedDataSize);
                                    mCallback.onBrProgressChanged(nval);
                                    mProgressValue = nval;
                                    nReadedSize += (wLength + 3);
                                    nRxRemainSize -= (wLength + 3);
                                    nLineCount++;
                                    continue;
                                }
                                byte byDecodeData[] = new byte[wLength];
                                System.arraycopy(this.m_byRxSaveBuff, nReadedSize + 3, byDecodeData, 0, wLength);
                                if (this.mbTmpBuff != null) {
                                    if (nPackCnt != 0) {
                                        if (nColorShift == 1) {
                                            // Packed triples: only the third byte of each triple
                                            // is stored, at pixel m_nPixelCnt, with x = count %
                                            // width and y = count / width. Example: count 4965 at
                                            // width 2480 gives x 5, y 2.
                                            for (int k = 0; k < wLength; k += 3) {
                                                if (m_nPixelCnt < m_lExpevtedDataSize) {
                                                    byte B = byDecodeData[k];
                                                    byte G = byDecodeData[k + 1];
                                                    int R = byDecodeData[k + 2] & 0xFF;

                                                    if (m_nPixelCnt < m_lRealScanwidth) {
                                                        mbTmpBuff.setPixel(m_nPixelCnt, (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                    } else {
                                                        mbTmpBuff.setPixel((int) (m_nPixelCnt % m_lRealScanwidth), (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                    }
                                                    m_nPixelCnt++;
                                                }
                                            }
                                        }
                                        if (nColorShift == 2) {
                                            for (int k = 0; k < wLength; k += 3) {
                                                if (m_nPixelCnt < m_lExpevtedDataSize) {
                                                    byte B = byDecodeData[k];
                                                    byte G = byDecodeData[k + 1];
                                                    int R = (byDecodeData[k + 2] & 0xFF) << 16;

                                                    if (m_nPixelCnt < m_lRealScanwidth) {
                                                        mbTmpBuff.setPixel(m_nPixelCnt, (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                    } else {
                                                        mbTmpBuff.setPixel((int) (m_nPixelCnt % m_lRealScanwidth), (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                    }
                                                    m_nPixelCnt++;
                                                }
                                            }
                                        }
                                        nLineCount++;
                                    } else {
                                        // Planar data: each byte is moved into its colour position
                                        // (shift 16, 8 or 0) and ORed into the pixel of row
                                        // lBandLineCount. Example: planes 0x12, 0x34, 0x56 build
                                        // 0x123456.
                                        for (int nIdx = 0; nIdx < wLength; nIdx++) {
                                            int nValue;
                                            if (nColorShift == 16) {
                                                nValue = 0x00FF0000 & byDecodeData[nIdx] << nColorShift;
                                            } else if (nColorShift != 8) {
                                                nValue = byDecodeData[nIdx] & 0xff;
                                            } else {
                                                nValue = 0x0000FF00 & byDecodeData[nIdx] << nColorShift;
                                            }

                                            // The first plane of a row overwrites the pixel, so
                                            // values left from an earlier page in the reused
                                            // bitmap do not mix in.
                                            if (this.m_bFirstColor) {
                                                this.mbTmpBuff.setPixel(nIdx, (int) lBandLineCount, nValue);
                                            } else {
                                                this.mbTmpBuff.setPixel(nIdx, (int) lBandLineCount, nValue | this.mbTmpBuff.getPixel(nIdx, (int) lBandLineCount));
                                            }
                                        }
                                        if (nColorShift == 0) {
                                            this.m_bBlue = true;
                                            this.m_bFirstColor = false;
                                        }
                                        if (nColorShift == 8) {
                                            this.m_bGreen = true;
                                            this.m_bFirstColor = false;
                                        }
                                        if (nColorShift == 16) {
                                            this.m_bRed = true;
                                            this.m_bFirstColor = false;
                                        }
                                        // After all three planes have arrived, the row is complete
                                        // and the next plane starts a new row.
                                        if (this.m_bBlue && this.m_bGreen && this.m_bRed) {
                                            this.m_bFirstColor = true;
                                            nLineCount++;
                                            lBandLineCount++;
                                            this.m_bBlue = false;
                                            this.m_bGreen = false;
                                            this.m_bRed = false;
                                        }
                                    }
                                }
                                this.m_lReadedDataSize += wLength;
                                // Colour progress is bytes × 30 / pixels.
                                nval = (int) ((this.m_lReadedDataSize * 30) / this.m_lExpevtedDataSize);
                                mCallback.onBrProgressChanged(nval);
                                mProgressValue = nval;
                                nReadedSize += wLength + 3;
                                nRxRemainSize -= wLength + 3;
                            } else {
                                nRxRemainSize -= wLength + 3;
                                nReadedSize += wLength + 3;
                            }
                            continue;
                        }
                        // An incomplete record is moved to the buffer start and the rest zeroed,
                        // so the next read appends behind it. Example: with 200 of 700 bytes left
                        // at offset 500, bytes 500–699 move to 0–199 and m_nRxSaveLength becomes
                        // 200.
                        this.m_nRxSaveLength = nRxRemainSize;
                        if (nReadedSize > 0) {
                            byte[] byTmpBuff = new byte[nRxRemainSize];
                            System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byTmpBuff, 0, nRxRemainSize);
                            Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                            System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                        }
                    }
                }
            }
            bDecodeEnd = true;
        }
        // A final status (not 0, ordered or reversed) outside a cancel books the page's lines when
        // the budget still covers m_dwOutputMaxSize.
        if (nScanStatus != 0 && nScanStatus != SCAN_ORDERED && nScanStatus != SCAN_REVERSED
                && this.m_nScanStatus != 10) {
            if (dwScanBuffRemain >= this.m_dwOutputMaxSize) {
                lBandLineCount += (long) nLineCount;
                dwScanBuffRemain -= m_dwOutputSize;
            }
        } else if (this.m_nScanStatus != 10 && (this.m_nScanStatus == 32 || this.m_nScanStatus == SCAN_TIMEOUT)) {
            nScanStatus = this.m_nScanStatus;
        }
        this.m_lBandLineCount = lBandLineCount;
        Logger.d(TAG," lBandLineCount = " + String.valueOf(this.m_lBandLineCount));
        this.m_dwScanBuffRemain = dwScanBuffRemain;
        return nScanStatus;
    }

    /**
     * Decoder for protocol type 7 and above. Each line header carries a page and line number, so
     * front and back pages can arrive interleaved. A line record is header byte, 2-byte length n,
     * n bytes (page number 2 bytes, line status 1, line number 4), 2-byte data size, then data.
     * Example: n = 7 and 310 data bytes give 3 + 7 + 2 + 310 = 322 bytes.
     */
    private int ScanDataProcessDuplex(int nRxRemainSize, boolean bBottomUp, boolean bDuplexScan)
            throws OutOfMemoryException, IOException {
        ScanCmdParam pschInfo = new ScanCmdParam();
        this.m_cScanParam.SetupScanCmdParam(pschInfo, true);
        boolean bDecodeEnd = false;
        this.m_nRxSaveLength = 0;
        byte byCode;
        long m_dwOutputSize = this.m_sScanImgSize.lWidthBytes;
        long dwScanBuffRemain = this.m_dwScanBuffRemain;
        long lBandLineCount = this.m_lBandLineCount;
        // A pending cancel is passed through as SCAN_CANCEL, exactly as in the legacy decoder.
        int nScanStatus = this.m_nScanStatus == 10 ? 10 : 0;
        int nReadedSize = 0;
        int nPackCnt = 0;
        int nPageNumber = 0;
        int nLineStatus = 0;
        long lLineNumber = 0;
        int nColorShift = 0;
        while (!bDecodeEnd) {
            if (this.m_bDecoded) {
                continue;
            }
            if (nRxRemainSize >= 1) {
                byCode = this.m_byRxSaveBuff[nReadedSize];
                if (byCode <= 0) {
                    // Status bytes are consumed here one at a time; line records are consumed
                    // whole further down.
                    nReadedSize++;
                    nRxRemainSize--;
                    if (byCode < 0) {
                        nScanStatus = GetStatusCode(byCode, bDuplexScan);
                        if (nScanStatus == SCAN_PAGELASTEND) {
                            // A page-last-end record is followed by a 2-byte length and a 2-byte
                            // page number, both little-endian.
                            int Length = (this.m_byRxSaveBuff[nReadedSize]&0xff) + ((this.m_byRxSaveBuff[nReadedSize  + 1] << 8) & 0xFF00);
                            Logger.d(TAG, "Length is " + String.valueOf(Length)+" RemainSize is " + String.valueOf(nRxRemainSize));
                            nPageNumber = (this.m_byRxSaveBuff[nReadedSize + 2]&0xff) + ((this.m_byRxSaveBuff[nReadedSize + 3] << 8) & 0xFF00);//页号
                            // With duplex, odd page numbers are front sides and even ones back
                            // sides; without duplex every page is front.
                            if (this.m_cScanParam.m_sScanParam.bDupScanType) {//正反面扫描
                                int nSide = nPageNumber % 2;//判断页号奇偶
                                if (nSide == 1) {//正面结束
                                    this.mbClose = true;
                                    // A short monochrome page gets the same zero padding as in the
                                    // legacy decoder.
                                    if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                                        byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize + 1L)];
                                        Arrays.fill(byOut,(byte) 0);
                                        if (m_outStream != null){
                                            m_outStream.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                                        }
                                    }
                                    // With corner scan and auto scan, the page file is closed here
                                    // instead of in EndPageScan and passed to the checker thread
                                    // with the corner data. Clearing the page number lets the next
                                    // line open a new file.
                                    if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                        if (this.m_outStream != null) {
                                            this.m_outStream.close();
                                            this.m_outStream = null;
                                        }
                                        this.m_nPageNumber = 0;
                                        this.mbClose = false;
                                        this.mthreadCheckScanImage.checkScanImage(getImageFile(), getImageCornerInfo(), false, true, false);
                                    }
                                    this.m_lReadedDataSize = 0;
                                } else if (nSide == 0) {
                                    // An even page is a back side only when an ADF document was
                                    // found and duplex is on; otherwise it is finished as a front
                                    // page.
                                    if (this.mbADFResult && pschInfo.bDupScanType) {
                                        this.mbCloseDuplex = true;
                                        if (this.m_lExpevtedDataSize > this.m_lReadedDataSizeDuplex * 8L && pschInfo.wScanType == 0) {
                                            byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSizeDuplex + 1L)];
                                            Arrays.fill(byOut,(byte) 0);
                                            if (this.m_outStreamDuplex != null){
                                                this.m_outStreamDuplex.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSizeDuplex) + 1L));
                                            }
                                        }
                                        if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                            if (this.m_outStreamDuplex != null) {
                                                this.m_outStreamDuplex.close();
                                                m_outStreamDuplex = null;
                                            }
                                            this.m_nPageNumberDuplex = 0;
                                            this.mbCloseDuplex = false;
                                            boolean bReverse = m_cScanParam.m_sScanParam.wDupEdgeType == 2;
                                            // Short-edge binding is passed as the reverse flag,
                                            // since back pages on that binding are written turned
                                            // over.
                                            this.mthreadCheckScanImage.checkScanImage(getImageFileDuplex(), getImageCornerInfo(), false, true, bReverse);
                                        }
                                        this.m_lReadedDataSizeDuplex=0;
                                    } else {
                                        this.mbClose = true;
                                        if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                                            byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize + 1L)];
                                            Arrays.fill(byOut,(byte) 0);
                                            if (this.m_outStreamDuplex != null){
                                                this.m_outStreamDuplex.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                                            }
                                        }
                                        if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                            if (this.m_outStream != null) {
                                                this.m_outStream.close();
                                                m_outStream = null;
                                            }
                                            this.m_nPageNumber = 0;
                                            this.mbClose = false;
                                            this.mthreadCheckScanImage.checkScanImage(getImageFile(), getImageCornerInfo(), false, true, false);
                                        }
                                        this.m_lReadedDataSize=0;
                                    }
                                }
                            } else {//单面扫描
                                this.mbClose = true;
                                if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                                    byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize + 1L)];
                                    Arrays.fill(byOut,(byte) 0);
                                    if (this.m_outStream != null){
                                        this.m_outStream.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                                    }
                                    this.m_lReadedDataSize=0;
                                }
                                if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                    if (this.m_outStream != null) {
                                        this.m_outStream.close();
                                        this.m_outStream = null;
                                    }
                                    this.m_nPageNumber = 0;
                                    this.mbClose = false;
                                    this.mthreadCheckScanImage.checkScanImage(getImageFile(), getImageCornerInfo(), false, true, false);
                                }
                            }
                            // Length covers the bytes after the length field, so the skip adds the
                            // 2 length bytes. Example: length 2 skips 4 bytes.
                            Length += 2;
                            // Data after the page end are checked at once, because another status
                            // may follow in the same buffer.
                            if (nRxRemainSize > Length) {
                                nRxRemainSize -= Length;
                                nReadedSize += Length;
                                byte byEndRemainHeader = this.m_byRxSaveBuff[nReadedSize];
                                Logger.d(TAG, "byEndRemainHeader is " + String.valueOf(byEndRemainHeader));
                                if (byEndRemainHeader < 0) {
                                    nScanStatus = GetStatusCode(byEndRemainHeader, bDuplexScan);
                                    nRxRemainSize -= 1;
                                    nReadedSize += 1;
                                    // On SCAN_ERROR the remaining bytes, starting two bytes back,
                                    // move to the buffer start for the next pass.
                                    if (nScanStatus == SCAN_ERROR) {
                                        Logger.d(TAG, "nScanStatus == SCAN_ERROR.");
                                        int nSaveLength = nRxRemainSize + 2;
                                        this.m_nRxSaveLength = nSaveLength;
                                        byte[] byTmpBuff = new byte[nSaveLength];
                                        System.arraycopy(this.m_byRxSaveBuff, nReadedSize - 2, byTmpBuff, 0, nSaveLength);
                                        Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                        System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nSaveLength);

                                    } else if (nScanStatus == SCAN_PAGELASTEND) {
                                        int Length2 = (this.m_byRxSaveBuff[nReadedSize]&0xff) + ((this.m_byRxSaveBuff[nReadedSize + 1] << 8) & 0xFF00);
                                        nPageNumber = (this.m_byRxSaveBuff[nReadedSize + 2]&0xff) + ((this.m_byRxSaveBuff[nReadedSize + 3] << 8) & 0xFF00);
                                        if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                                            int nSide = nPageNumber % 2;
                                            if (nSide == 1) {
                                                this.mbClose = true;
                                                if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                                                    byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize + 1L)];
                                                    Arrays.fill(byOut,(byte) 0);
                                                    if (this.m_outStream != null){
                                                        this.m_outStream.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                                                    }
                                                }
                                                if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                                    if (this.m_outStream != null) {
                                                        this.m_outStream.close();
                                                        this.m_outStream = null;
                                                    }
                                                    this.m_nPageNumber = 0;
                                                    this.mbClose = false;
                                                    this.mthreadCheckScanImage.checkScanImage(getImageFile(), getImageCornerInfo(), false, true, false);
                                                }
                                                this.m_lReadedDataSize = 0;
                                            } else if (nSide == 0) {
                                                if (this.mbADFResult && pschInfo.bDupScanType) {
                                                    this.mbCloseDuplex = true;
                                                    if (this.m_lExpevtedDataSize > this.m_lReadedDataSizeDuplex * 8L && pschInfo.wScanType == 0) {
                                                        byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSizeDuplex + 1L)];
                                                        Arrays.fill(byOut,(byte) 0);
                                                        if (this.m_outStreamDuplex != null){
                                                            this.m_outStreamDuplex.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSizeDuplex) + 1L));
                                                        }
                                                    }
                                                    if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                                        if (this.m_outStreamDuplex != null) {
                                                            this.m_outStreamDuplex.close();
                                                            m_outStreamDuplex = null;
                                                        }
                                                        this.m_nPageNumberDuplex = 0;
                                                        this.mbCloseDuplex = false;
                                                        boolean bReverse = m_cScanParam.m_sScanParam.wDupEdgeType == 2;
                                                        this.mthreadCheckScanImage.checkScanImage(getImageFileDuplex(), getImageCornerInfo(), false, true, bReverse);
                                                    }
                                                    this.m_lReadedDataSizeDuplex=0;
                                                } else {
                                                    this.mbClose = true;
                                                    if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                                                        byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize + 1L)];
                                                        Arrays.fill(byOut,(byte) 0);
                                                        if (this.m_outStream != null){
                                                            this.m_outStream.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                                                        }
                                                    }
                                                    if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                                        if (this.m_outStream != null) {
                                                            this.m_outStream.close();
                                                            m_outStream = null;
                                                        }
                                                        this.m_nPageNumber = 0;
                                                        this.mbClose = false;
                                                        this.mthreadCheckScanImage.checkScanImage(getImageFile(), getImageCornerInfo(), false, true, false);
                                                    }
                                                    this.m_lReadedDataSize=0;
                                                }
                                            }
                                        } else {
                                            this.mbClose = true;
                                            if (this.m_lExpevtedDataSize > this.m_lReadedDataSize * 8L && pschInfo.wScanType == 0) {
                                                byte[] byOut = new byte[(int) ((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize + 1L)];
                                                Arrays.fill(byOut,(byte) 0);
                                                if (this.m_outStream != null){
                                                    this.m_outStream.write(byOut, 0, (int) (((this.m_lExpevtedDataSize / 8L) - this.m_lReadedDataSize) + 1L));
                                                }
                                            }
                                            if (this.mthreadCheckScanImage != null && this.m_cScanParam.m_sScanParam.bEnableCornerScan && this.m_cScanParam.m_sScanParam.bAutoScan) {
                                                if (this.m_outStream != null) {
                                                    this.m_outStream.close();
                                                    this.m_outStream = null;
                                                }
                                                this.m_nPageNumber = 0;
                                                this.mbClose = false;
                                                this.mthreadCheckScanImage.checkScanImage(getImageFile(), getImageCornerInfo(), false, true, false);
                                            }
                                            this.m_lReadedDataSize=0;
                                        }
                                        int nSkipSize = Length2 + 2;
                                        if (nRxRemainSize > nSkipSize) {
                                            nRxRemainSize -= nSkipSize;
                                            nReadedSize += nSkipSize;
                                            byte byEndRemainHeader2 = this.m_byRxSaveBuff[nReadedSize];
                                            Logger.d(TAG, "byEndRemainHeader2 is " + String.valueOf(byEndRemainHeader2));
                                            if (byEndRemainHeader2 < 0) {
                                                nScanStatus = GetStatusCode(byEndRemainHeader2, bDuplexScan);
                                                nRxRemainSize -= 1;
                                                nReadedSize += 1;
                                            } else {
                                                this.m_nRxSaveLength = nRxRemainSize;
                                                byte[] byTmpBuff = new byte[nRxRemainSize];
                                                System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byTmpBuff, 0, nRxRemainSize);
                                                Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                                System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                                            }
                                        } else {
                                            // Nothing left after the page end: the buffer is
                                            // cleared and the count set to 0.
                                            Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                            nRxRemainSize = 0;
                                        }

                                    } else if (nScanStatus == SCAN_GET_PAPER_CORNER) {
                                        // Corner data need more than 39 bytes. Otherwise the
                                        // position steps back over the status byte and everything
                                        // is kept, so the whole record is decoded after the next
                                        // read.
                                        if (nRxRemainSize > 39) {
                                            int nCornerSize = getPaperCornerInfo(nReadedSize);
                                            nReadedSize += nCornerSize;
                                            nRxRemainSize -= nCornerSize;
                                        } else {
                                            nRxRemainSize += 1;
                                            nReadedSize -= 1;
                                            this.m_nRxSaveLength = nRxRemainSize;
                                            byte[] byTmpBuff = new byte[nRxRemainSize];
                                            System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byTmpBuff, 0, nRxRemainSize);
                                            Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                            System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                                            bDecodeEnd = true;
                                        }
                                    }
                                } else {
                                    this.m_nRxSaveLength = nRxRemainSize;
                                    byte[] byTmpBuff = new byte[nRxRemainSize];
                                    System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byTmpBuff, 0, nRxRemainSize);
                                    Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                    System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                                }
                            } else {
                                Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                nRxRemainSize = 0;
                            }
                        } else if (nScanStatus == SCAN_GET_PAPER_CORNER) {
                            if (nRxRemainSize > 39) {
                                int nCornerSize = getPaperCornerInfo(nReadedSize);
                                nReadedSize += nCornerSize;
                                nRxRemainSize -= nCornerSize;
                            } else {
                                nRxRemainSize += 1;
                                nReadedSize -= 1;
                                this.m_nRxSaveLength = nRxRemainSize;

                                byte[] byTmpBuff = new byte[nRxRemainSize];
                                System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byTmpBuff, 0, nRxRemainSize);
                                Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                                System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                                bDecodeEnd = true;
                            }
                        }
                        // A page end or last end ends this pass. A last end marks both sides
                        // closable so EndPageScan closes whichever streams are open.
                        if (nScanStatus == SCAN_PAGELASTEND || nScanStatus == SCAN_LASTEND) {
                            if (nScanStatus == SCAN_LASTEND) {
                                if (!this.mbClose) {
                                    this.mbClose = true;
                                }
                                if (!this.mbCloseDuplex) {
                                    this.mbCloseDuplex = true;
                                }
                            }
                            bDecodeEnd = true;
                        }
                        if (nScanStatus == SCAN_CANCELACK)
                        {
                            m_cScanDev.ClearSendCancelCmd();
                        }
                        // A retry error deletes the newest output files and marks both sides
                        // closable, so EndPageScan releases the streams.
                        if(isRetryError(nScanStatus))
                        {
                            if(m_dstFile != null)
                            {
                                File file1=new File(m_dstFile.getPath());
                                file1.delete() ;
                            }
                            if(m_dstFileDuplex != null)
                            {
                                 File file2=  new File( m_dstFileDuplex.getPath());
                                 file2.delete();
                            }

                            if(m_dstFileBW != null && m_dstFileBW.size() > 0)
                            {
                                ((File)m_dstFileBW.get(m_dstFileBW.size() - 1)).delete();
                            }

                            if(m_dstFileBWdst != null && m_dstFileBWdst.size() > 0)
                            {
                                ((File)m_dstFileBWdst.get(m_dstFileBWdst.size() - 1)).delete();
                            }

                            if(m_dstFileBWDuplex != null && m_dstFileBWDuplex.size() > 0)
                            {
                                 ((File)m_dstFileBWDuplex.get(m_dstFileBWDuplex.size() - 1)).delete();
                            }

                            if(m_dstFileBWDuplexdst != null && m_dstFileBWDuplexdst.size() > 0)
                            {
                                ((File)m_dstFileBWDuplexdst.get(m_dstFileBWDuplexdst.size() - 1)).delete();
                            }

                            if(!this.mbClose){
                                this.mbClose = true;
                            }

                            if(!this.mbCloseDuplex){
                                this.mbCloseDuplex = true;
                            }
                        }
                    } else if ((!this.m_bIgnoreData) || (this.m_nScanStatus != 10)) {
                        lBandLineCount++;
                    }
                    continue;
                }
                Logger.d(TAG, "LineHeader is " + String.valueOf(byCode));
                // Same colour-layout bits as in the legacy decoder.
                if (!this.m_bJpegComp && pschInfo.wScanType == 1) {
                    if ((byCode & 0x80) == 128) {
                    } else if ((byCode & 64) == 64 && (byCode & 32) != 32) {
                        if ((byCode & 16) == 16) {
                            if ((byCode & 8) == 8) {
                            } else if ((byCode & 4) == 4) {
                                nPackCnt = 1;
                                nColorShift = 2;
                            } else {
                                nPackCnt = 1;
                                nColorShift = 1;
                            }
                        } else if ((byCode & 8) == 8) {
                            if ((byCode & 4) == 4) {
                                nPackCnt = 0;
                                nColorShift = 0;
                            } else {
                                nPackCnt = 0;
                                nColorShift = 8;
                            }
                        } else if ((byCode & 4) == 4) {
                            nPackCnt = 0;
                            nColorShift = 16;
                        }
                    }
                }
                // Twelve bytes cover every header field read below, so shorter remainders wait for
                // the next read.
                if (nRxRemainSize < 12) {
                    this.m_nRxSaveLength = nRxRemainSize;
                } else {
                    int nLength = (this.m_byRxSaveBuff[nReadedSize + 1] & 0xff) + ((this.m_byRxSaveBuff[nReadedSize + 2] << 8) & 0xFF00);
                    // The first line of a page opens its file. Example with duplex: page 3 is odd
                    // and opens a front file, page 4 opens a back file only when the ADF result
                    // holds.
                    if (nLength >= 3) {
                        nPageNumber = (this.m_byRxSaveBuff[nReadedSize + 3] & 0xff) + ((this.m_byRxSaveBuff[nReadedSize + 4] << 8) & 0xFF00);
                        if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                            int nSide = nPageNumber % 2;
                            if (nSide == 1 && this.m_nPageNumber == 0) {
                                if (this.m_outStream == null) {
                                    this.m_nPageNumber = nPageNumber;
                                    if(this.m_nPageNumberView < this.m_nPageNumber){
                                        this.m_nPageNumberView = this.m_nPageNumber;
                                    }
                                    this.m_outStream = GetFileStream(true, nPageNumber, (short) 1);
                                    if (this.m_outStream != null) {
                                        GetBitmapObjct(this.m_cScanParam.m_sScanParam.bDupScanType);
                                    } else {
                                        bDecodeEnd = true;
                                        // No writable storage ends the pass with SCAN_ERROR.
                                        nScanStatus = 26;
                                    }
                                }
                            } else if (nSide == 0 && this.m_nPageNumberDuplex == 0) {
                                // Without an ADF duplex result, even pages only take over the
                                // front page number.
                                if (!this.mbADFResult || !pschInfo.bDupScanType) {
                                    this.m_nPageNumber = nPageNumber;
                                } else if (this.m_outStreamDuplex == null) {
                                    this.m_nPageNumberDuplex = nPageNumber;
                                    if(this.m_nPageNumberView < this.m_nPageNumberDuplex){
                                        this.m_nPageNumberView = this.m_nPageNumberDuplex;
                                    }
                                    this.m_outStreamDuplex = GetFileStream(false, nPageNumber, this.m_cScanParam.m_sScanParam.wDupEdgeType);
                                    if (this.m_outStreamDuplex != null) {
                                        GetBitmapObjct(this.m_cScanParam.m_sScanParam.bDupScanType);
                                    } else {
                                        bDecodeEnd = true;
                                        nScanStatus = 26;
                                    }
                                }
                            }
                        } else if (this.m_outStream == null) {
                            this.m_nPageNumber = nPageNumber;
                            if(this.m_nPageNumberView <= this.m_nPageNumber){
                                this.m_nPageNumberView = this.m_nPageNumber;
                            }
                            this.m_outStream = GetFileStream(true, nPageNumber, (short) 1);
                            if (this.m_outStream != null) {
                                GetBitmapObjct(this.m_cScanParam.m_sScanParam.bDupScanType);
                            } else {
                                bDecodeEnd = true;
                                nScanStatus = 26;
                            }
                        }
                    }
                    if (nLength >= 5) {
                        nLineStatus = this.m_byRxSaveBuff[nReadedSize + 5] & 0xff;
                    }
                    if (nLength >= 6) {
                        lLineNumber = (this.m_byRxSaveBuff[nReadedSize + 6] & 0xffL) + (this.m_byRxSaveBuff[nReadedSize + 7] << 8 & 0xff00L)
                                + (0xff0000L & this.m_byRxSaveBuff[nReadedSize + 8] << 16)
                                + (~0xffffffL & this.m_byRxSaveBuff[nReadedSize + 9] << 32);
                    }
                    // The header and data-size fields are not all here yet, so the bytes are kept
                    // and the pass ends.
                    if (nRxRemainSize < nLength + 5) {
                        this.m_nRxSaveLength = nRxRemainSize;
                        byte[] byPartBuff = new byte[nRxRemainSize];
                        System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byPartBuff, 0, nRxRemainSize);
                        Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                        System.arraycopy(byPartBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                        bDecodeEnd = true;
                        continue;
                    }
                    int nDataPos = nReadedSize + nLength;
                    // The data size follows the n header bytes.
                    int wDataSize = (this.m_byRxSaveBuff[nDataPos + 3] & 0xff) + ((this.m_byRxSaveBuff[nDataPos + 4] << 8) & 0xFF00);
                    Logger.d(TAG, "LineHed = " + String.valueOf(byCode) + "Length = " + String.valueOf(nLength) + " DataSize = " + String.valueOf(wDataSize) + " Status = " + String.valueOf(nLineStatus));
                    int nHeaderSize = nLength + 3;
                    // Only a complete record is decoded; otherwise its bytes are kept further
                    // down.
                    if (nRxRemainSize >= nHeaderSize + 2 + wDataSize) {
                        if (!this.m_bIgnoreData && this.m_nScanStatus != 10) {
                            if (pschInfo.wScanType == 0) {
                                // Simplex monochrome: every line goes to the front stream with its
                                // padding.
                                if (this.m_outStream != null && !pschInfo.bDupScanType) {
                                    this.m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                    this.m_outStream.write(this.m_byAddScanDataBW, 0, this.m_byAddScanDataBW.length);
                                    this.m_lReadedDataSize += wDataSize;
                                    this.nval = (int) ((this.m_lReadedDataSize * 800) / this.m_lExpevtedDataSize);
                                    if (this.mProgressValue < this.nval) {
                                        this.mCallback.onBrProgressChanged(this.nval);
                                        this.mProgressValue = this.nval;
                                    }
                                } else {
                                    // Duplex monochrome: a line goes to the stream whose page
                                    // number matches its own.
                                    if (this.m_outStream == null || nPageNumber != this.m_nPageNumber) {
                                        if (this.m_outStreamDuplex != null && nPageNumber == this.m_nPageNumberDuplex) {
                                            // Short-edge back pages are mirrored per line with
                                            // InvertbyteData before writing, to match the
                                            // 180-degree turn applied to the image.
                                            if (this.m_cScanParam.m_sScanParam.wDupEdgeType == 2) {
                                                byte[] byDecodeData = new byte[wDataSize];
                                                System.arraycopy(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, byDecodeData, 0, wDataSize);
                                                byte[] byInverData = InvertbyteData(byDecodeData);
                                                if (byInverData == null) {
                                                    continue;
                                                }
                                                this.m_outStreamDuplex.write(byInverData, 0, wDataSize);
                                                this.m_outStreamDuplex.write(this.m_byAddScanDataBW, 0, this.m_byAddScanDataBW.length);
                                                this.m_lReadedDataSizeDuplex += wDataSize;
                                                this.nval = (int) ((this.m_lReadedDataSizeDuplex * 800) / this.m_lExpevtedDataSize);
                                                if (this.mProgressValue < this.nval) {
                                                    this.mCallback.onBrProgressChanged(this.nval);
                                                    this.mProgressValue = this.nval;
                                                }
                                                int nSkipSize = wDataSize + 3 + nLength + 2;
                                                nReadedSize += nSkipSize;
                                                nRxRemainSize -= nSkipSize;
                                                Logger.d(TAG, "BW Duplex Shortedge nReadedSize = " + String.valueOf(nReadedSize) + " nRxRemainSize = " + String.valueOf(nRxRemainSize));
                                            } else {
                                                this.m_outStreamDuplex.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                                this.m_outStreamDuplex.write(this.m_byAddScanDataBW, 0, this.m_byAddScanDataBW.length);
                                                this.m_lReadedDataSizeDuplex += wDataSize;
                                                this.nval = (int) ((this.m_lReadedDataSizeDuplex * 800) / this.m_lExpevtedDataSize);
                                                if (this.mProgressValue < this.nval) {
                                                    this.mCallback.onBrProgressChanged(this.nval);
                                                    this.mProgressValue = this.nval;
                                                }
                                                int nSkipSize = wDataSize + 3 + nLength + 2;
                                                nReadedSize += nSkipSize;
                                                nRxRemainSize -= nSkipSize;
                                            }
                                            // The device line number is kept for painting missing
                                            // back-side rows.
                                            this.m_lReadLineCountDuplex = lLineNumber;
                                        }
                                        continue;
                                    }
                                    this.m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                    this.m_outStream.write(this.m_byAddScanDataBW, 0, this.m_byAddScanDataBW.length);
                                    this.m_lReadedDataSize += wDataSize;
                                    this.nval = (int) ((this.m_lReadedDataSize * 800) / this.m_lExpevtedDataSize);
                                    if (this.mProgressValue < this.nval) {
                                        this.mCallback.onBrProgressChanged(this.nval);
                                        this.mProgressValue = this.nval;
                                    }
                                }
                                int nSkipSize = wDataSize + 3 + nLength + 2;
                                nReadedSize += nSkipSize;
                                nRxRemainSize -= nSkipSize;
                                // The device line number becomes the front page's line count, used
                                // by EndPageScan and PaintWhiteDataIntoLackArea.
                                this.m_lReadLineCount = lLineNumber;
                                continue;
                            }
                            if (this.m_bJpegComp) {
                                if (!pschInfo.bDupScanType) {
                                    if (this.m_outStream != null) {
                                        this.m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                    }
                                    this.m_lReadedDataSize += (long) wDataSize;
                                    this.nval = (int) ((100L * lLineNumber) / this.m_lRealScanHeight);
                                    if (this.mProgressValue < this.nval) {
                                        this.mCallback.onBrProgressChanged(this.nval);
                                        this.mProgressValue = this.nval;
                                    }
                                } else {
                                    int nSide = nPageNumber % 2;
                                    if (nSide == 1) {
                                        if (this.m_outStream != null) {
                                            this.m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                        }
                                        this.m_lReadedDataSize += (long) wDataSize;
                                        this.nval = (int) ((100L * lLineNumber) / this.m_lRealScanHeight);
                                        if (this.mProgressValue < this.nval) {
                                            this.mCallback.onBrProgressChanged(this.nval);
                                            this.mProgressValue = this.nval;
                                        }
                                    } else if (nSide == 0) {
                                        // Even pages go to the back stream only with an ADF duplex
                                        // result; otherwise they join the front stream.
                                        if (this.mbADFResult && pschInfo.bDupScanType) {
                                            if (this.m_outStreamDuplex != null) {
                                                this.m_outStreamDuplex.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                            }
                                            this.m_lReadedDataSizeDuplex += (long) wDataSize;
                                            this.nval = (int) ((100L * lLineNumber) / this.m_lRealScanHeight);
                                            if (this.mProgressValue < this.nval) {
                                                this.mCallback.onBrProgressChanged(this.nval);
                                                this.mProgressValue = this.nval;
                                            }
                                            int nSkipSize = wDataSize + 3 + nLength + 2;
                                            nReadedSize += nSkipSize;
                                            nRxRemainSize -= nSkipSize;
                                            this.m_lReadLineCountDuplex = lLineNumber;
                                            continue;
                                        } else {
                                            if (this.m_outStream != null) {
                                                this.m_outStream.write(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, wDataSize);
                                            }
                                            this.m_lReadedDataSize += (long) wDataSize;
                                            this.nval = (int) ((100L * lLineNumber) / this.m_lRealScanHeight);
                                            if (this.mProgressValue < this.nval) {
                                                this.mCallback.onBrProgressChanged(this.nval);
                                                this.mProgressValue = this.nval;
                                            }
                                        }
                                    }
                                }
                                int nSkipSize = wDataSize + 3 + nLength + 2;
                                nReadedSize += nSkipSize;
                                nRxRemainSize -= nSkipSize;
                                this.m_lReadLineCount = lLineNumber;
                                continue;
                            }
                            // Uncompressed colour is drawn into mbTmpBuff in the same way as in
                            // the legacy decoder.
                            byte[] byDecodeData = new byte[wDataSize];
                            System.arraycopy(this.m_byRxSaveBuff, nReadedSize + 3 + nLength + 2, byDecodeData, 0, wDataSize);
                            if (this.mbTmpBuff != null) {
                                if (nPackCnt == 1) {
                                    if (nColorShift == 1) {
                                        for (int k = 0; k < wDataSize; k += 3) {
                                            if (m_nPixelCnt < m_lExpevtedDataSize) {
                                                byte B = byDecodeData[k];
                                                byte G = byDecodeData[k + 1];
                                                int R = byDecodeData[k + 2] & 0xFF;

                                                if (m_nPixelCnt < m_lRealScanwidth) {
                                                    mbTmpBuff.setPixel(m_nPixelCnt, (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                } else {
                                                    mbTmpBuff.setPixel((int) (m_nPixelCnt % m_lRealScanwidth), (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                }
                                                m_nPixelCnt++;
                                            }
                                        }
                                    }
                                    if (nColorShift == 2) {
                                        for (int k = 0; k < wDataSize; k += 3) {
                                            if (m_nPixelCnt < m_lExpevtedDataSize) {
                                                byte B = byDecodeData[k];
                                                byte G = byDecodeData[k + 1];
                                                int R = (byDecodeData[k + 2] & 0xFF) << 16;

                                                if (m_nPixelCnt < m_lRealScanwidth) {
                                                    mbTmpBuff.setPixel(m_nPixelCnt, (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                } else {
                                                    mbTmpBuff.setPixel((int) (m_nPixelCnt % m_lRealScanwidth), (int) (m_nPixelCnt / m_lRealScanwidth), R);
                                                }
                                                m_nPixelCnt++;
                                            }
                                        }
                                    }
                                } else {
                                    for (int nIdx = 0; nIdx < wDataSize; nIdx++) {
                                        int nValue;
                                        if (nColorShift == 16) {
                                            nValue = 0x00FF0000 & byDecodeData[nIdx] << nColorShift;
                                        } else if (nColorShift == 8) {
                                            nValue = byDecodeData[nIdx] << nColorShift & 0x0000FF00;
                                        } else {
                                            nValue = byDecodeData[nIdx] & 0xff;
                                        }

                                        if (this.m_bFirstColor) {
                                            this.mbTmpBuff.setPixel(nIdx, (int) lBandLineCount, nValue);
                                        } else {
                                            this.mbTmpBuff.setPixel(nIdx, (int) lBandLineCount, nValue | this.mbTmpBuff.getPixel(nIdx, (int) lBandLineCount));
                                        }
                                    }
                                    if (nColorShift == 0) {
                                        this.m_bBlue = true;
                                        this.m_bFirstColor = false;
                                    }
                                    if (nColorShift == 8) {
                                        this.m_bGreen = true;
                                        this.m_bFirstColor = false;
                                    }
                                    if (nColorShift == 16) {
                                        this.m_bRed = true;
                                        this.m_bFirstColor = false;
                                    }
                                    if (this.m_bBlue && this.m_bGreen && this.m_bRed) {
                                        this.m_bFirstColor = true;
                                        lBandLineCount += 1;
                                        this.m_bBlue = false;
                                        this.m_bGreen = false;
                                        this.m_bRed = false;
                                    }
                                }
                            }
                            this.m_lReadedDataSize += (long) wDataSize;
                            this.nval = (int) ((this.m_lReadedDataSize * 30) / this.m_lExpevtedDataSize);
                            if (this.mProgressValue < this.nval) {
                                this.mCallback.onBrProgressChanged(this.nval);
                                this.mProgressValue = this.nval;
                            }
                            int nSkipSize = wDataSize + 3 + nLength + 2;
                            nReadedSize += nSkipSize;
                            nRxRemainSize -= nSkipSize;
                        } else {
                            // Ignored records are consumed whole so the position stays on a record
                            // boundary.
                            int nSkipSize = nHeaderSize + wDataSize + 2;
                            nRxRemainSize -= nSkipSize;
                            nReadedSize += nSkipSize;
                        }
                        continue;
                    }
                    // An incomplete record moves to the buffer start and waits for the next read.
                    this.m_nRxSaveLength = nRxRemainSize;
                    byte[] byTmpBuff = new byte[nRxRemainSize];
                    System.arraycopy(this.m_byRxSaveBuff, nReadedSize, byTmpBuff, 0, nRxRemainSize);
                    Arrays.fill(this.m_byRxSaveBuff,(byte)0);
                    System.arraycopy(byTmpBuff,0,this.m_byRxSaveBuff,0,nRxRemainSize);
                }
            }
            bDecodeEnd = true;
        }
        // Unlike the legacy decoder, the line count of this pass is not stored back into
        // m_lBandLineCount.
        if (nScanStatus != 0 && this.m_nScanStatus != 10) {
            if (dwScanBuffRemain >= this.m_dwOutputMaxSize) {
            }
            dwScanBuffRemain -= m_dwOutputSize;
        } else if (this.m_nScanStatus != 10 && (this.m_nScanStatus == 32 || this.m_nScanStatus == SCAN_TIMEOUT)) {
            nScanStatus = this.m_nScanStatus;
        }
        Logger.d(TAG, "  m_lBandLineCount = " + String.valueOf(this.m_lBandLineCount));
        this.m_dwScanBuffRemain = dwScanBuffRemain;
        return nScanStatus;
    }

    /**
     * Prepares and sends the start command for the next page and returns the phase: unchanged when
     * no error was recorded, otherwise an error code such as SCAN_DUPLEXSIZEERROR or SCAN_TIMEOUT.
     * On the first page it also checks the ADF and may size the area from the measured document.
     */
    private int SendStartScanCmd() {
        ScanCmdParam pschInfo = new ScanCmdParam();
        ScanSizeInfo sDocSize = new ScanSizeInfo();
        Rect stDocAreaInfo = new Rect();
        this.m_cScanParam.SetupScanCmdParam(pschInfo, true);
        sDocSize.SetScanX1(pschInfo.sScanArea.left);
        sDocSize.SetScanY1(0L);
        sDocSize.SetScanX2(pschInfo.sScanArea.right);
        sDocSize.SetScanY2(0L);
        // Uncompressed colour asks for compression type 1 and JPEG colour for type 3; monochrome
        // keeps the values from SetupScanCmdParam.
        if (!this.m_bJpegComp) {
            if (pschInfo.wScanType == 1) {
                pschInfo.nJpegParam = 0;
                pschInfo.nCompType = 1;
            }
        } else if (pschInfo.wScanType == 1) {
            pschInfo.nJpegParam = 1;
            pschInfo.nCompType = 3;
        }
        // The carry buffer is cleared for legacy devices and for the first page only, so on newer
        // devices bytes left after the previous page-end record stay for decoding.
        if (this.m_cScanDev.m_cScannerProp.m_DevInfoHead.nProtcolType < 7 || this.m_nPageCount == 0) {
            this.m_nRxSaveLength = 0;
            Arrays.fill(this.m_byRxSaveBuff,(byte)0);
        }
        // On the first page, devices that report nCornerTypeFBWidth 1 switch the corner type to 1
        // when the ADF holds no document and to 0 when it does.
        if (this.m_nPageCount == 0) {
            if (this.m_cScanParam.GetCurrCornerType() == 0) {
                if (this.m_cScanDev.m_cScannerProp.m_DevInfoData.nCornerTypeFBWidth != 1) {
                    this.mbADFResult = CheckAdfDocument();
                } else {
                    this.mbADFResult = CheckAdfDocument();
                    if (!this.mbADFResult) {
                        this.m_cScanParam.SetCurrCornerType(1);
                    }
                }
            } else if (this.m_cScanParam.GetCurrCornerType() == 1
                    && this.m_cScanDev.m_cScannerProp.m_DevInfoData.nCornerTypeFBWidth == 1) {
                this.mbADFResult = CheckAdfDocument();
                if (this.mbADFResult) {
                    this.m_cScanParam.SetCurrCornerType(0);
                } else {
                    this.m_cScanParam.SetCurrCornerType(1);
                }
            }
        }
        if (this.m_nPageCount == 0 && this.m_cScanParam.m_sScanParam.bAutoScan && !this.m_cScanParam.m_sScanParam.bEnableCornerScan) {
            try {
                byte byResult = this.m_cScanDev.SendQueryDocSizeCommand(pschInfo, sDocSize);
                // A query result of 0 keeps the phase at SCAN_OPEN; any other byte is mapped like
                // a status.
                if (byResult == 0) {
                    this.m_nScanState = 2;
                } else {
                    this.m_nScanState = GetStatusCode(byResult, false);
                }
            } catch (IOException e) {
                this.m_nScanState = 20;
            } catch (InterruptedException e2) {
                this.m_nScanState = 20;
            }

            // The measured X size picks a rectangle by bucket. Example: 8.5 falls between 8.39 and
            // 8.7 and gives right 8500 and bottom 11000.
            double Docx = sDocSize.GetXSize();
            // With country code JP three buckets use other rectangles: the bucket below 4.1, the
            // one below 6.02 and the one below 7.36.
            if (this.m_cScanParam.m_sScanParam.mszCountryCode.equals("JP")) {
                if (Docx < ScanSetting_AUTO_MINSIZE) {
                    if (this.m_cScanParam.m_sScanParam.bA3Enabled) {
                        stDocAreaInfo.bottom = 16535;
                        stDocAreaInfo.right = 11693;
                    } else {
                        stDocAreaInfo.bottom = 11000;
                        stDocAreaInfo.right = 8500;
                    }
                } else if (Docx < ScanSetting_AUTO_SIZE_L_Or_46_Post) {
                    stDocAreaInfo.bottom = 5000;
                    stDocAreaInfo.right = 3500;
                } else if (Docx < ScanSetting_AUTO_SIZE_46_Post_Or_57_2L) {
                    stDocAreaInfo.bottom = 5827;
                    stDocAreaInfo.right = 3940;
                } else if (Docx < ScanSetting_AUTO_SIZE_57_2L_Or_A5) {
                    stDocAreaInfo.bottom = 7000;
                    stDocAreaInfo.right = 5000;
                } else if (Docx < ScanSetting_AUTO_SIZE_A5_Or_B5_Exec) {
                    stDocAreaInfo.bottom = 8267;
                    stDocAreaInfo.right = 8267;
                } else if (Docx < ScanSetting_AUTO_SIZE_B5_Exec_Or_A4) {
                    stDocAreaInfo.bottom = 10118;
                    stDocAreaInfo.right = 7170;
                } else if (Docx < ScanSetting_AUTO_SIZE_A4_Or_Letter) {
                    stDocAreaInfo.bottom = 11693;
                    stDocAreaInfo.right = 8267;
                } else if (Docx < ScanSetting_AUTO_SIZE_Letter_Or_B4) {
                    stDocAreaInfo.bottom = 11000;
                    stDocAreaInfo.right = 8500;
                } else if (Docx < ScanSetting_AUTO_SIZE_B4_Or_Ledger) {
                    stDocAreaInfo.bottom = 14331;
                    stDocAreaInfo.right = 10118;
                    if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                        this.m_nScanState = SCAN_DUPLEXSIZEERROR;
                    }
                } else if (Docx < ScanSetting_AUTO_SIZE_Ledger_Or_A3) {
                    stDocAreaInfo.bottom = 17000;
                    stDocAreaInfo.right = 11000;
                    if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                        this.m_nScanState = SCAN_DUPLEXSIZEERROR;
                    }
                } else {
                    stDocAreaInfo.bottom = 16535;
                    stDocAreaInfo.right = 11693;
                    if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                        this.m_nScanState = SCAN_DUPLEXSIZEERROR;
                    }
                }
            } else if (Docx < ScanSetting_AUTO_MINSIZE) {
                if (this.m_cScanParam.m_sScanParam.bA3Enabled) {
                    stDocAreaInfo.bottom = 16535;
                    stDocAreaInfo.right = 11693;
                } else {
                    stDocAreaInfo.bottom = 11000;
                    stDocAreaInfo.right = 8500;
                }
            } else if (Docx < ScanSetting_AUTO_SIZE_L_Or_46_Post) {
                stDocAreaInfo.bottom = 5000;
                stDocAreaInfo.right = 3500;
            } else if (Docx < ScanSetting_AUTO_SIZE_46_Post_Or_57_2L) {
                stDocAreaInfo.bottom = 6000;
                stDocAreaInfo.right = 4000;
            } else if (Docx < ScanSetting_AUTO_SIZE_57_2L_Or_A5) {
                stDocAreaInfo.bottom = 7000;
                stDocAreaInfo.right = 5000;
            } else if (Docx < ScanSetting_AUTO_SIZE_A5_Or_B5_Exec) {
                stDocAreaInfo.bottom = 8267;
                stDocAreaInfo.right = 5830;
            } else if (Docx < ScanSetting_AUTO_SIZE_B5_Exec_Or_A4) {
                stDocAreaInfo.bottom = 10500;
                stDocAreaInfo.right = 7250;
            } else if (Docx < ScanSetting_AUTO_SIZE_A4_Or_Letter) {
                stDocAreaInfo.bottom = 11693;
                stDocAreaInfo.right = 8267;
            } else if (Docx < ScanSetting_AUTO_SIZE_Letter_Or_B4) {
                stDocAreaInfo.bottom = 11000;
                stDocAreaInfo.right = 8500;
            } else if (Docx < ScanSetting_AUTO_SIZE_B4_Or_Ledger) {
                stDocAreaInfo.bottom = 14331;
                stDocAreaInfo.right = 10118;
                if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                    this.m_nScanState = SCAN_DUPLEXSIZEERROR;
                }
            } else if (Docx < ScanSetting_AUTO_SIZE_Ledger_Or_A3) {
                stDocAreaInfo.bottom = 17000;
                stDocAreaInfo.right = 11000;
                if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                    this.m_nScanState = SCAN_DUPLEXSIZEERROR;
                }
            } else {
                stDocAreaInfo.bottom = 16535;
                stDocAreaInfo.right = 11693;
                if (this.m_cScanParam.m_sScanParam.bDupScanType) {
                    this.m_nScanState = SCAN_DUPLEXSIZEERROR;
                }
            }
            // The chosen rectangle is converted to a pixel area at the scan resolution and handed
            // to AdjustDeviceScanArea together with an image size.
            this.m_cScanParam.ConvInchAreaToPixelScanArea(pschInfo.wResoX, pschInfo.wResoY, stDocAreaInfo, pschInfo.sScanArea);
            SCANIMGSIZE ScanImgSize = new SCANIMGSIZE();
            ScanImgSize.lHeightPixel = pschInfo.sScanArea.bottom - pschInfo.sScanArea.top;
            ScanImgSize.lWidthPixel = pschInfo.sScanArea.right - pschInfo.sScanArea.left;
            // Width bytes are the pixel width for monochrome and 24 times it for colour.
            if (pschInfo.wScanType == 0) {
                ScanImgSize.lWidthBytes = ScanImgSize.lWidthPixel;
            } else if (pschInfo.wScanType == 1) {
                ScanImgSize.lWidthBytes = ScanImgSize.lWidthPixel * 24L;
            }
            this.m_cScanParam.AdjustDeviceScanArea(false, pschInfo.sScanArea, ScanImgSize);
        }
        // A duplex size error, a timeout or a cancel acknowledgement stops here, and the phase
        // carries the error back to StartPageScan.
        if (!(this.m_nScanState == 35 || this.m_nScanState == 20 || this.m_nScanState == SCAN_CANCELACK)) {
            // The side adjustment of the area is applied once per job; later pages reuse the
            // adjusted area.
            if(!m_bReduceScanWidth6mm){
                this.m_cScanParam.ChangeScanAreaSide(pschInfo.sScanArea,pschInfo.wResoX);
                m_bReduceScanWidth6mm = true;
            }
            Logger.d(TAG, "Scan rect top is " + String.valueOf(pschInfo.sScanArea.top));
            Logger.d(TAG, "Scan rect bottom is " + String.valueOf(pschInfo.sScanArea.bottom));
            Logger.d(TAG, "Scan rect left is " + String.valueOf(pschInfo.sScanArea.left));
            Logger.d(TAG, "Scan rect right is " + String.valueOf(pschInfo.sScanArea.right));
            // Expected size is width × height in pixels. Example: 2480 × 3508 gives 8,699,840.
            this.m_lExpevtedDataSize = (pschInfo.sScanArea.bottom - pschInfo.sScanArea.top) * (pschInfo.sScanArea.right - pschInfo.sScanArea.left);
            this.m_lRealScanwidth = pschInfo.sScanArea.right - pschInfo.sScanArea.left;
            this.m_lRealScanHeight = pschInfo.sScanArea.bottom - pschInfo.sScanArea.top;
            // The full start command goes out for the first page or in a special mode, and both
            // read counters restart at 0.
            if (this.m_nPageCount == 0 || pschInfo.wSpecialMode != 0) {
                this.m_lReadedDataSize = 0;
                this.m_lReadedDataSizeDuplex = 0;
                this.m_cScanDev.SendScanStartCommand(pschInfo, this.m_cScanDev.m_cScannerProp.m_DevInfoHead.getnProtcolType());
            } else if (this.m_cScanDev.m_cScannerProp.m_DevInfoHead.nProtcolType < 7) {
                this.m_lReadedDataSize = 0;
                this.m_cScanDev.SendScanNextCommand();
            }
        }
        return this.m_nScanState;
    }

    // Reverses the bit order of a line and the order of its bytes (180 degree turn of a 1-bit line).
    byte[] InvertbyteData(byte[] byEffectiveRxBuff) {
        byte[] byRightDecodeData = null;

        if(byEffectiveRxBuff == null)
        {
            return null;
        }
        // A line of n bytes comes back with its bytes in reverse order and the bits of each byte
        // reversed. Example: 0x01, 0x0F becomes 0xF0, 0x80.
        byRightDecodeData = new byte[byEffectiveRxBuff.length];
        for(int i =0; i < byRightDecodeData.length; i++){
            // Bit i moves to bit 7 − i; the mask after each shift drops the bits that sign
            // extension adds for negative bytes.
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i]<< 7) & 0x80));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i]<< 5) & 0x40));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i]<< 3) & 0x20));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i]<< 1) & 0x10));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i] >> 1) & 0x08));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i] >> 3) & 0x04));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i] >> 5) & 0x02));
            byRightDecodeData[byRightDecodeData.length - i -1] |= (((byEffectiveRxBuff[i] >> 7) & 0x01));
        }
        return byRightDecodeData;
    }

    public boolean CheckAdfDocument() {
        boolean bResult = true;
        boolean bOpen = this.m_cScanDev.IsDeviceOpened();
        // The device is opened here if it was not open already.
        boolean bOpened = bOpen || this.m_cScanDev.OpenDevice(this.mDevInfo) != null;
        // Paper source 2 is reported as no ADF document without asking the device.
        if (this.m_cScanParam.m_sScanParam.mPaperSource == 2) {
            return false;
        }
        if (bOpened) {
            // Only a device answer of 128 counts as a document in the ADF.
            if (this.m_cScanDev.CheckExistenceDocument(1) != 128) {
                bResult = false;
            }
            // A device opened by this call is closed again when no document was found; one that
            // was already open stays open.
            if (!(bOpen || bResult)) {
                try {
                    this.m_cScanDev.CloseDevice();
                } catch (InterruptedException e) {
                }
            }
        }
        return bResult;
    }

    public int EndPageScan(String sName) {
        // Legacy devices finish the page when the status is a page end, last end or an error
        // between 20 and 31, then return to SCAN_OPEN for the next page. Newer devices close only
        // the sides whose close flag the decoder set.
        if (this.m_cScanDev.m_cScannerProp.m_DevInfoHead.nProtcolType < 7) {
            if (this.m_nScanState == 3) {
                if (!(this.m_nScanStatus != 6 && this.m_nScanStatus != 2 && this.m_nScanStatus != 3 && (20 > this.m_nScanStatus || this.m_nScanStatus > 31))) {
                    try {
                        // Monochrome: the BMP stream is flushed and closed; EndScan later converts
                        // it to JPEG.
                        if (this.m_cScanParam.GetScanType() == 0) {
                            this.m_nBitCnt = 0;
                            this.m_nBitDuplexCnt = 0;
                            if (this.m_byAddScanDataBW != null) {
                                this.m_byAddScanDataBW = null;
                            }
                            if (this.m_outStream != null) {
                                this.m_outStream.flush();
                                this.m_outStream.close();
                                this.m_outStream = null;
                            }
                        } else if (this.m_bJpegComp) {
                            // JPEG: the streams are closed; their fields are cleared only when all
                            // expected lines arrived.
                            if (this.m_sScanImgSize.lHeightPixel > this.m_lReadLineCount) {
                                if (this.m_outStream != null) {
                                    this.m_outStream.close();
                                }
                                if (this.m_outStreamDuplex != null) {
                                    this.m_outStreamDuplex.close();
                                }
                            } else {
                                if (this.m_outStream != null) {
                                    this.m_outStream.close();
                                    this.m_outStream = null;
                                }
                                if (this.m_outStreamDuplex != null) {
                                    this.m_outStreamDuplex.close();
                                    this.m_outStreamDuplex = null;
                                }
                            }
                            this.m_dstFile.getPath();
                        } else {
                            // Uncompressed colour: the assembled bitmap is written to the .jpq
                            // file as JPEG at quality 50.
                            this.m_bBlue = false;
                            this.m_bGreen = false;
                            this.m_bRed = false;
                            if (this.mbTmpBuff != null && this.m_outStream != null) {
                                this.mbTmpBuff.compress(Bitmap.CompressFormat.JPEG, 50, this.m_outStream);
                                this.m_outStream.flush();
                                this.m_outStream.close();
                                this.m_outStream = null;
                            }
                        }
                    } catch (IOException e2) {
                    }
                    this.m_cScanParam.SetScanedScnPageCnt(this.m_nPageCount);
                }
                // SCAN_BLOCKEND leaves the phase at SCAN_XFER so the same page goes on; any other
                // status ends the page.
                if (!(this.m_nScanStatus == 1)) {
                    if (this.m_nXferCount > 0) {
                        this.m_nXferCount--;
                    }
                    this.m_nScanState = 2;
                }
            }
            this.m_dstFile = null;
            this.m_dstFileDuplex = null;
        } else {
            if (this.m_nScanState == 3) {
                if (!(this.m_nScanStatus == 6 || this.m_nScanStatus == 2 || this.m_nScanStatus == 3 || (20 <= this.m_nScanStatus && this.m_nScanStatus <= 31))) {
                } else {
                    try {
                        if (this.m_cScanParam.GetScanType() == 0) {
                            // Only sides flagged by a page-end or error record are closed, so a
                            // page still in progress on the other side keeps its stream.
                            if (this.mbClose) {
                                this.mbClose = false;
                                this.m_nPageNumber = 0;
                                if (this.m_outStream != null) {
                                    this.m_outStream.flush();
                                    this.m_outStream.close();
                                    this.m_outStream = null;
                                }
                            }
                            if (this.mbCloseDuplex) {
                                this.mbCloseDuplex = false;
                                this.m_nPageNumberDuplex = 0;
                                if (this.m_outStreamDuplex != null) {
                                    this.m_outStreamDuplex.flush();
                                    this.m_outStreamDuplex.close();
                                    this.m_outStreamDuplex = null;
                                }
                            }
                        } else {
                            if (this.m_bJpegComp) {
                                // After closing, missing rows are painted white in both branches;
                                // the second branch also drops the file reference.
                                if (this.m_lRealScanHeight <= this.m_lReadLineCount) {
                                    if (this.m_outStream != null) {
                                        if (this.mbClose) {
                                            this.m_outStream.close();
                                            this.m_outStream = null;
                                            this.mbClose = false;
                                            this.m_nPageNumber = 0;
                                            PaintWhiteDataIntoLackArea();
                                        }
                                    }
                                } else if (this.m_outStream != null) {
                                    if (this.mbClose) {
                                        this.m_outStream.close();
                                        this.m_outStream = null;
                                        this.mbClose = false;
                                        this.m_nPageNumber = 0;
                                        PaintWhiteDataIntoLackArea();
                                        this.m_dstFile = null;
                                    }
                                }
                                this.m_lReadLineCount = 0;
                                if (this.m_lRealScanHeight <= this.m_lReadLineCountDuplex) {
                                    if (this.m_outStreamDuplex != null) {
                                        if (this.mbCloseDuplex) {
                                            this.m_outStreamDuplex.close();
                                            this.m_outStreamDuplex = null;
                                            this.mbCloseDuplex = false;
                                            this.m_nPageNumberDuplex = 0;
                                            // A memory failure while painting the back side is
                                            // reported as SCAN_OME, which also keeps the phase at
                                            // SCAN_XFER.
                                            if(34 == PaintWhiteDataIntoLackAreaDuplex()){
                                                this.m_nScanStatus = 34;
                                            }

                                        }
                                    }
                                } else if (this.m_outStreamDuplex != null) {
                                    if (this.mbCloseDuplex) {
                                        this.m_outStreamDuplex.close();
                                        this.m_outStreamDuplex = null;
                                        this.mbCloseDuplex = false;
                                        this.m_nPageNumberDuplex = 0;
                                        if(34 == PaintWhiteDataIntoLackAreaDuplex()){
                                            this.m_nScanStatus = 34;
                                        }
                                        this.m_dstFileDuplex = null;
                                    }
                                }
                                this.m_lReadLineCountDuplex = 0;
                            } else {
                                this.m_bBlue = false;
                                this.m_bGreen = false;
                                this.m_bRed = false;
                                if (this.mbTmpBuff != null && this.m_outStream != null) {
                                    this.mbTmpBuff.compress(Bitmap.CompressFormat.JPEG, 50, this.m_outStream);
                                    this.m_outStream.flush();
                                    this.m_outStream.close();
                                    this.m_outStream = null;
                                }
                            }
                        }
                    } catch (IOException e3) {
                    }

                    this.m_cScanParam.SetScanedScnPageCnt(this.m_nPageCount);
                }
                // SCAN_BLOCKEND and SCAN_OME keep the phase; otherwise the page is over and the
                // phase becomes SCAN_PAGEEND.
                if (!(this.m_nScanStatus == 1 || this.m_nScanStatus == 34)) {
                    if (this.m_nXferCount > 0) {
                        this.m_nXferCount--;
                    }
                    this.m_nScanState = SCAN_PAGEEND;
                }

            }
        }
        return this.m_nScanStatus;
    }

    public int EndScan() throws OutOfMemoryException {
        BitmapFactory.Options option = new BitmapFactory.Options();
        this.mbFirstRead = false;
        this.m_bReduceScanWidth6mm = false;
        // Monochrome pages are converted only when the job reached the last page or stopped on a
        // retry error.
        if(this.m_cScanParam.GetScanType()==0) {
	        try {
	            if (this.m_nScanStatus == 3 || this.m_nScanStatus == SCAN_CVROPEN || this.m_nScanStatus == SCAN_ADFCOVER || this.m_nScanStatus == SCAN_ERROR_OUTTRAY || this.m_nScanStatus == SCAN_DOCJAM || this.m_nScanStatus == SCAN_NODOC) {
	                if (this.m_byAddScanDataBW != null) {
	                    this.m_byAddScanDataBW = null;
	                }
	                if (this.m_dstFileBW != null) {
	                    for (int i = 0; i < this.m_dstFileBW.size(); i++) {
	                        System.gc();
	                        option.inJustDecodeBounds = false;
	                        option.inPreferredConfig = Bitmap.Config.RGB_565;
	                        option.inDither = false;
	                        try {
	                            this.mbTmpBuff = BitmapFactory.decodeFile(((File) this.m_dstFileBW.get(i)).toString(), option);
	                        } catch (OutOfMemoryError e) {
	                            System.gc();
	                            this.mbTmpBuff = null;
	                            // On low memory each BMP is decoded again at half width and half
	                            // height; the option object is reused, so later files also use
	                            // that sample size.
	                            option.inSampleSize = 2;
	                            try {
	                                this.mbTmpBuff = BitmapFactory.decodeFile(((File) this.m_dstFileBW.get(i)).toString(), option);
	                            } catch (OutOfMemoryError e2) {
	                                Logger.w(TAG, "Low memory: Can't use Bitmap.copy3");
	                                this.mbTmpBuff = null;
	                                // A second memory failure propagates as OutOfMemoryError,
	                                // which TerminateScan wraps into OutOfMemoryException.
	                                throw e2;
	                            }
	                        }
	                        // The decoded page is written as JPEG at quality 50 to the .jpq file
	                        // with the same index.
	                        if (this.mbTmpBuff != null) {
	                            this.m_outStream = new FileOutputStream((File) this.m_dstFileBWdst.get(i));

	                            if (this.m_outStream != null) {
	                                this.mbTmpBuff.compress(Bitmap.CompressFormat.JPEG, 50, this.m_outStream);
	                                this.m_outStream.flush();
	                                this.m_outStream.close();
	                                this.m_outStream = null;
	                            }
	                            this.mbTmpBuff.recycle();
	                            this.mbTmpBuff = null;
	                        }
	                    }
	                }
	            }
	        } catch (IOException e3) {
	        }
        }
        if(this.m_cScanParam.GetScanType()==0) {
            try {
                // Back-side BMPs are converted the same way into their paired files.
                if ((this.m_nScanStatus == 3 || this.m_nScanStatus == SCAN_CVROPEN || this.m_nScanStatus == SCAN_ADFCOVER || this.m_nScanStatus == SCAN_ERROR_OUTTRAY || this.m_nScanStatus == SCAN_DOCJAM || this.m_nScanStatus == SCAN_NODOC) && this.m_dstFileBWDuplex != null) {
                    for (int i = 0; i < this.m_dstFileBWDuplex.size(); i++) {
                        System.gc();
                        option.inJustDecodeBounds = false;
                        option.inPreferredConfig = Bitmap.Config.RGB_565;
                        try {
                            this.mbTmpBuff = BitmapFactory.decodeFile(((File) this.m_dstFileBWDuplex.get(i)).toString(), option);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            this.mbTmpBuff = null;
                            option.inSampleSize = 2;
                            try {
                                this.mbTmpBuff = BitmapFactory.decodeFile(((File) this.m_dstFileBWDuplex.get(i)).toString(), option);
                            } catch (OutOfMemoryError e2) {
                                Logger.w(TAG, "Low memory: Can't use Bitmap.copy3");
                                this.mbTmpBuff = null;
                                throw e2;
                            }
                        }
                        if (this.mbTmpBuff != null) {
                            this.m_outStream = new FileOutputStream((File) this.m_dstFileBWDuplexdst.get(i));
                            if (this.mbTmpBuff != null) {
                                this.mbTmpBuff.compress(Bitmap.CompressFormat.JPEG, 50, this.m_outStream);
                                this.m_outStream.flush();
                                this.m_outStream.close();
                                this.m_outStream = null;
                            }
                            this.mbTmpBuff.recycle();
                            this.mbTmpBuff = null;
                        }
                    }
                }
            } catch (IOException e3) {
            }
        }
        if (this.mbTmpBuff != null) {
            this.mbTmpBuff.recycle();
            this.mbTmpBuff = null;
        }
        // A job that stopped in SCAN_PAGEEND or SCAN_LASTEND closes the device here.
        if (this.m_nScanState == SCAN_PAGEEND || this.m_nScanState == SCAN_LASTEND) {
            if (this.m_nScanStatus == 0 || this.m_nScanStatus == 1 || this.m_nScanStatus == SCAN_PAGEEND || this.m_nScanStatus == SCAN_PAGELASTEND || this.m_nScanStatus == SCAN_ORDERED || this.m_nScanStatus == SCAN_REVERSED) {
                this.m_cScanDev.SendCancelCommand();
                // A cancel goes out first. After a page end, a last end or a block end,
                // ScanPageData drains the device; the wait of m_uCancelTimeout is skipped only
                // when that drain returns the acknowledgement.
                if ((this.m_nScanStatus != 2 && this.m_nScanStatus != SCAN_PAGELASTEND && this.m_nScanStatus != 1) || ScanPageData(false) != SCAN_CANCELACK) {
                    try {
                        Thread.sleep((long) this.m_uCancelTimeout);
                    } catch (InterruptedException e4) {
                    }
                }
            }
            try {
                this.m_cScanDev.CloseDevice();
            } catch (InterruptedException ie) {
            }
            // The carry buffer is kept after SCAN_PAGELASTEND and dropped otherwise.
            if (this.m_nScanStatus != SCAN_PAGELASTEND && this.m_byRxSaveBuff != null) {
                this.m_byRxSaveBuff = null;
                this.m_nRxSaveLength = 0;
            }
        }
        // Monochrome output is listed front and back by index. Example: two duplex sheets give
        // front 1, back 1, front 2, back 2.
        if(this.m_cScanParam.GetScanType()==0) {
        	 for (int z=0;z<m_dstFileBWdst.size();z++){
        		 mFilePathList.add(((File) this.m_dstFileBWdst.get(z)).getPath());
        		 if(m_dstFileBWDuplexdst.size() > 0){
        			 mFilePathList.add(((File) this.m_dstFileBWDuplexdst.get(z)).getPath());
        		 }
        	 }
        }
        // SCAN_CLOSE is both the new phase and the return value.
        this.m_nScanState = SCAN_CLOSE;
        return SCAN_CLOSE;
    }

    /**
     * Uncompressed colour pages get a front and a back bitmap of the real scan size, each created
     * only once per job; running out of memory surfaces as OutOfMemoryException. The result is
     * true in every other case.
     */
    boolean GetBitmapObjct(boolean bDupScanType) throws OutOfMemoryException {
    	if(m_cScanParam.GetScanType() != 0) {
    		if(!this.m_bJpegComp)
    		{
    		if(this.m_cScanParam.GetScanType() == 1)
            {
    		  if (this.mbTmpBuff == null) {
                  try {
                      mbTmpBuff= Bitmap.createBitmap((int)this.m_lRealScanwidth,(int) this.m_lRealScanHeight, Bitmap.Config.RGB_565);
                  } catch (OutOfMemoryError e) {
                      Logger.w(TAG, "Low memory: Can't use Bitmap.createBitmap");
                      throw new OutOfMemoryException();
                  }
              }
              if (this.mbTmpDuplexBuff == null) {
                  try {
                      mbTmpDuplexBuff = Bitmap.createBitmap((int)this.m_lRealScanwidth,(int) this.m_lRealScanHeight, Bitmap.Config.RGB_565);
                    mbTmpDuplexBuff.setDensity(200);
                  } catch (OutOfMemoryError e) {
                      Logger.w(TAG, "Low memory: Can't use Bitmap.createBitmap");
                      throw new OutOfMemoryException();
                  }
              }
            }
    	}
    	}
        return true;
    }

    public int GetCurrentScanState() {
        return this.m_nScanState;
    }

    public boolean GetEndRevPageScn() {
        return this.m_bRevPageScanFin;
    }

    OutputStream GetFileStream(boolean bFrontSide, int nPageNumber, short nDupEdgeType) throws IOException{
        String sJpg, sBmp, strOue;
        // File names take the page number as counter. Example: page 5 gives _005.jpq and
        // _000005.bmp.
        int nMk = nPageNumber;
        Date date = new Date();
        String Date = SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(date);
        sJpg = Date.replace("/", "");

        strOue = BrFolder.mExternalScanFolder.getPath() + "/Scan" + sJpg + "_" + String.format("%03d", nMk) + SZ_JPQ;
        sBmp = BrFolder.mExternalScanFolder.getPath() + "/Scan" + sJpg + "_" + String.format("%06d", nMk) + SZ_BMP;
        // Colour output is listed right away; monochrome paths are listed only by EndScan.
        if (m_cScanParam.GetScanType() != 0){
            mFilePathList.add(strOue);
        }
        int nMk2 =nMk;

        /**
         * 判断目录是否存在
         ***/
        if ((BrFolder.mExternalScanFolder.exists())!= true) {
            BrFolder.mExternalScanFolder.mkdirs();
        }
        File fileJpg = new File(strOue);
        File bmpFile = new File(sBmp);
        FileOutputStream	outFileBmp = null;
           if (Environment.getExternalStorageDirectory().canWrite()&&BrFolder.mExternalScanFolder.canWrite()) {
        	/*****
        	 * 防止图片文件被Gallery搜索到
        	 ***/
           	File noMediaFile=new File(BrFolder.mExternalScanFolder.getPath()+"/.nomedia");
               if(!(noMediaFile.exists())){
                   noMediaFile.createNewFile();
               }

        	// Taken names raise the counter until createNewFile succeeds, as in StartPageScan.
        	while (!fileJpg.createNewFile()) {
                strOue = strOue.replaceFirst(String.format("%03d", nMk),String.format("%03d", nMk + 1));
                fileJpg = new File(strOue);
                nMk++;
            }
            // The side decides which pair of lists gets the new files, keeping each .jpq paired
            // with its BMP.
            if(bFrontSide){
            	m_dstFile=fileJpg;
                m_dstFileBWdst.add(m_dstFile);
            } else{
            	m_dstFileDuplex=fileJpg;
                m_dstFileBWDuplexdst.add(m_dstFileDuplex);
            }

            while (!bmpFile.createNewFile()) {
                sBmp = sBmp.replaceFirst(String.format("%06d", nMk2),String.format("%06d", nMk2 + 1));
                bmpFile = new File(sBmp);
                nMk2++;
            }
            if(bFrontSide){
                m_dstFileBW.add(bmpFile);
            }else{
                m_dstFileBWDuplex.add(bmpFile);
            }
            // Monochrome returns a BMP stream with its header already written; padding follows the
            // same width-modulo-32 rule as in StartPageScan.
            if(m_cScanParam.GetScanType()==0){
            	outFileBmp=new FileOutputStream(bmpFile);

            	CreateBmpHeader bmpHeader = new CreateBmpHeader();
	            bmpHeader.SetXsize((int) this.m_lRealScanwidth);
	            this.m_nRemainScanWidthPer32 = ((int) (this.m_lRealScanwidth % 32));
	            this.m_byAddScanDataBW = new byte[(this.m_nRemainScanWidthPer32 / 8)];
	            Arrays.fill(m_byAddScanDataBW,(byte)0);

	            bmpHeader.SetAddXsize(this.m_nRemainScanWidthPer32);

            	// Short-edge back pages mark the header with SetDuplex.
            	if(nDupEdgeType == 2) {
            		bmpHeader.SetDuplex(true);
            	}
            	bmpHeader.SetYsize((int) this.m_lRealScanHeight);
            	bmpHeader.SaveBitmapHeader(outFileBmp);

            }else{
            	outFileBmp=new FileOutputStream(fileJpg);
            }
        }

        // The result is null when storage is not writable, and the callers then end the pass with
        // SCAN_ERROR.
        return  outFileBmp;

    }
    public long GetScanDataWidth() {
        return this.m_sDibBuffSize.lWidthBytes;
    }

    /**
     * Lines counted during the current ScanPageData call.
     */
    public long GetScannedLineCount() {
        return this.m_lBandLineCount;
    }

    public long GetScannedPageDuplexLineCount() {
        return this.m_lReadLineCountDuplex;
    }

    public long GetScannedPageLineCount() {
        return this.m_lReadLineCount;
    }

    /**
     * False after a reversed page direction on long-edge duplex.
     */
    public boolean GetScanningPageDir() {
        return this.m_bPageOrder;
    }

    public boolean InitializeScanMainClass(CScanParam pScanParam, ScanDevIf obj, DeviceProp pDevProp, String mMfcModelName, ProgressCallback callback, DeviceConnectionInfo devInfo) {
        // Any null argument refuses the setup and nothing is stored.
        if (pScanParam == null || obj == null || pDevProp == null || callback == null || devInfo == null) {
            return false;
        }
        this.m_cScanParam = pScanParam;
        this.m_cScanDev = obj;
        this.m_cDevProp = pDevProp;
        this.mCallback = callback;
        this.mDevInfo = devInfo;
        return true;
    }

    /**
     * Resets all per-job state and sets the phase to SCAN_READY, the only phase in which StartScan
     * opens the device.
     */
    public boolean RequestStartScan(boolean bPreviewScan, final boolean bNextPage) {
        this.m_bPreScan = bPreviewScan;
        this.m_nScanState = 1;
        this.m_nScanStatus = 0;
        this.m_nAbortScan = 0;
        this.m_bAborted = false;
        this.m_bReadSkip = false;
        this.m_bIgnoreData = false;
        this.m_nPageCount = 0;
        this.m_bBandBuff = false;
        this.m_bBottomUp = false;
        this.m_bDecoded = false;
        this.m_cScanParam.SetScanedScnPageCnt(0);
        // The transfer count restarts at 1 for every job.
        this.m_nXferCount = 1;
        if (this.m_nXferCount == 0) {
            this.m_nXferCount = 1;
        }
        // Read wait and timeouts are taken from DeviceProp.
        this.m_nReadWaitTime = this.m_cDevProp.GetReadWaitTime();
        this.m_cDevProp.GetScanTimeout(this.m_uStartTimeout, this.m_uScanTimeout, this.m_uCancelTimeout);
        // Receive buffers are dropped here and allocated again in StartScan.
        this.m_byRxBuff = null;
        this.m_byRxSaveBuff = null;
        this.m_nRxSaveLength = 0;
        return true;
    }

    public int ScanPageData(boolean bDuplexScan) throws OutOfMemoryException {
        int nScanStatus = 0;
        byte[] byReadedBuff = null;
        ScanCmdParam pschInfo = null;
        boolean bBandBuff;
        // Reads and decodes one page. Outside SCAN_XFER it only records SCAN_ERROR. The loop
        // continues while the status is 0, ordered, reversed or SCAN_CANCEL, so a cancel keeps
        // draining until the acknowledgement or a timeout arrives.
        if (this.m_cScanDev.m_cScannerProp.m_DevInfoHead.nProtcolType < 7) {
            byReadedBuff = new byte[16384];
            pschInfo = new ScanCmdParam();
            this.m_cScanParam.SetupScanCmdParam(pschInfo, true);
            if (this.m_nScanState != 3) {
                this.m_nScanStatus = SCAN_ERROR;
            }else{
                // The buffer budget and band line count restart for each call.
                this.m_dwScanBuffRemain = (long) 16384;
                this.m_lBandLineCount = 0;
                do {
                    this.m_nReadDataSize = this.ReadScanData(byReadedBuff, 16384, nScanStatus);
                    if (this.m_nReadDataSize > 0) {
                        try {
                            nScanStatus = this.ScanDataProcess(this.m_nReadDataSize, this.m_bBottomUp, bDuplexScan);
                        } catch (IOException e) {
                        }
                    } else {
                        nScanStatus = this.m_nScanStatus;
                    }
                } while ((nScanStatus == 0) || (nScanStatus == SCAN_ORDERED) || (nScanStatus == SCAN_REVERSED) || (nScanStatus == SCAN_CANCEL));

                // Lines of this call are added to the page's running count.
                this.m_lReadLineCount += this.m_lBandLineCount;
                // A cancel timeout is reported as SCAN_CANCEL; outside a cancel the loop's final
                // status becomes the recorded one.
                if (this.m_nScanStatus != SCAN_CANCEL) {
                    if (this.m_nScanStatus == SCAN_CANCELTIMEOUT) {
                        this.m_nScanStatus = SCAN_CANCEL;
                        nScanStatus = SCAN_CANCEL;
                    }
                    this.m_nScanStatus = nScanStatus;
                }
                // Either timeout ends the whole job through EndScan before returning.
                if (nScanStatus != SCAN_TIMEOUT) {
                    if (nScanStatus == SCAN_CANCELTIMEOUT) {
                        TimeoutPageScan(false);
                    }
                } else {
                    TimeoutPageScan(true);
                }
            }
        } else {
            // Monochrome reads use a 64 KB buffer and colour reads 16 KB.
            if (this.m_cScanParam.GetScanType() == 0) {
                byReadedBuff = new byte[65536];
            } else {
                byReadedBuff = new byte[16384];
            }
            pschInfo = new ScanCmdParam();
            this.m_cScanParam.SetupScanCmdParam(pschInfo, true);
            bBandBuff = this.m_bBandBuff;
            if (this.m_nScanState != 3) {
                this.m_nScanStatus = SCAN_ERROR;
            } else {
                this.m_dwScanBuffRemain = this.m_cScanParam.GetScanType() == 0 ? 65536 : 16384;
                this.m_lBandLineCount = 0;
                do {
                    this.m_nReadDataSize = this.m_cScanParam.GetScanType() == 0 ? this.ReadScanDataDuplex(byReadedBuff, 65536, nScanStatus) : this.ReadScanDataDuplex(byReadedBuff, 16384, nScanStatus);
                    if ((this.m_nReadDataSize > 0)) {
                        try {
                            nScanStatus = this.ScanDataProcessDuplex(this.m_nReadDataSize, this.m_bBottomUp, bDuplexScan);
                        } catch (IOException e) {
                        }
                    } else {
                        nScanStatus = this.m_nScanStatus;
                    }
                } while ((nScanStatus == 0) || (nScanStatus == SCAN_ORDERED) || (nScanStatus == SCAN_REVERSED) || (nScanStatus == SCAN_CANCEL));

                if (this.m_nScanStatus != SCAN_CANCEL) {
                    if (this.m_nScanStatus == SCAN_CANCELTIMEOUT) {
                        this.m_nScanStatus = SCAN_CANCEL;
                        nScanStatus = SCAN_CANCEL;
                    }
                    this.m_nScanStatus = nScanStatus;
                }
                if (nScanStatus != SCAN_TIMEOUT) {
                    if (nScanStatus == SCAN_CANCELTIMEOUT) {
                        TimeoutPageScan(false);
                    }
                } else {
                    TimeoutPageScan(true);
                }
            }
        }
        bBandBuff = this.m_bBandBuff;
        return this.m_nScanStatus;
    }

    /**
     * Takes effect at the next IsAbortScan check inside a read loop: 1 sends a cancel and drains,
     * 2 stops reading.
     */
    public void SetAbortScan(int nAbortScan) {
        this.m_nAbortScan = nAbortScan;
    }

    public int StartScan(boolean bPreScan, int nDocumentNumber, boolean bAlwaysCurrentPath, ThreadCheckScanImage checkScanImage) {
        ScanCmdParam pschInfo = new ScanCmdParam();
        DevScanInfo pDevInfo = new DevScanInfo();
        this.mthreadCheckScanImage = checkScanImage;
        // Acts only in SCAN_READY; the phase is returned unchanged otherwise.
        if (this.m_nScanState != 2 && this.m_nScanState == 1) {
            this.m_byRxBuff = this.m_cScanDev.OpenDevice(this.mDevInfo);
            if (this.m_byRxBuff != null) {
                // This local variable, not the field with the same name, holds the ADF result; the
                // field is set later by SendStartScanCmd.
                boolean mbADFResult = CheckAdfDocument();
                this.m_cScanParam.setAdf(mbADFResult);
                isAdf = mbADFResult;
                boolean bRet;
                // Duplex without a document in the ADF ends with SCAN_NODOC.
                if (!mbADFResult && this.m_cScanParam.m_sScanParam.bDupScanType) {
                    m_byRxSaveBuff = null;
                    m_nRxSaveLength = 0;
                    this.m_nScanState = SCAN_NODOC;
                    bRet = false;
                } else {
                    this.mbTmpBuff = null;
                    // The first read of the job tolerates longer waits, and the side adjustment
                    // runs again for the new job.
                    this.mbFirstRead = true;
                    this.m_bReduceScanWidth6mm = false;
                    try {
                        if (!this.m_cScanDev.QueryDeviceInfo(this.mDevInfo)) {
                            this.m_nScanState = 20;
                        }
                    } catch (IOException el) {
                        this.m_nScanState = 20;
                    } catch (InterruptedException e) {
                        this.m_nScanState = 20;
                    }

                    if (this.m_nScanState == 1) {
                        // JPEG compression is used when the protocol type is above 3 and the model
                        // is not flagged bIrrigalModel.
                        if (this.m_cScanDev.m_cScannerProp.m_DevInfoHead.nProtcolType > 3 && !this.m_cScanParam.m_sScanParam.bIrrigalModel) {
                            this.m_bJpegComp = true;
                        } else {
                            this.m_bJpegComp = false;
                        }
                        this.m_byRxSaveBuff = new byte[131072];
                        this.m_byRxBuff = new byte[131072];
                        this.m_nRxSaveLength = 0;
                        if (this.m_byRxSaveBuff != null) {
                            Arrays.fill(m_byRxSaveBuff,(byte)0);
                            this.m_cScanParam.SetupScanCmdParam(pschInfo, false);
                            try {
                            	// A paper source of 0 leaves the device's selection unchanged.
                            	if(this.m_cScanParam.m_sScanParam.mPaperSource != 0){
                            		this.m_cScanDev.SelectPaperSource(this.m_cScanParam.m_sScanParam.mPaperSource);
                            	}
                                bRet = this.m_cScanDev.QueryScannerInfo(pschInfo, pDevInfo, (byte) 0);
                            } catch (IOException e) {
                                this.m_nScanState = 20;
                                bRet = false;
                            } catch (InterruptedException e) {
                                this.m_nScanState = 20;
                                bRet = false;
                            }
                            if (!bRet) {
                                this.m_nScanState = 20;
                            } else if (!bAlwaysCurrentPath) {
                                if ((BrFolder.mExternalScanFolder.exists())!= true) {
                                    BrFolder.mExternalScanFolder.mkdirs();
                                } else {
                                    File[] allFiles = BrFolder.mExternalScanFolder.listFiles();
                                    for (int i = 0; i < allFiles.length; i++) {
                                        allFiles[i].delete();
                                    }
                                }
                            }
                            // On success the phase becomes SCAN_OPEN and both sides start with no
                            // open page, with the shown page number at 1.
                            if (bRet) {
                                this.m_cScanParam.SetDeviceScanInfo(pDevInfo);
                                this.m_cScanParam.GetDeviceScanArea(this.m_bPreScan, this.m_sDevScanSize, mbADFResult);
                                this.m_nScanState = 2;
                                this.m_nPageNumber = 0;
                                this.m_nPageNumberDuplex = 0;
                                this.m_nPageNumberView = 1;
                                this.mbClose = false;
                                this.mbCloseDuplex = false;
                            } else {
                                this.m_byRxSaveBuff = null;
                                this.m_nRxSaveLength = 0;
                            }
                        } else {
                            bRet = false;
                        }
                    } else {
                        bRet = false;
                    }
                }
                // Any failure closes the device again.
                if (!bRet) {
                    try {
                        this.m_cScanDev.CloseDevice();
                    } catch (InterruptedException e2) {
                    }
                }
            } else {
                // A failed open sets SCAN_OPENERROR.
                this.m_nScanState = SCAN_OPENERROR;
            }
        }
        return this.m_nScanState;
    }

    public void TerminateScan() throws OutOfMemoryException {
        try {
        	   // Open page streams are closed first, so the files are complete before EndScan
        	   // converts them.
        	   if(this.m_outStream!=null){
        		   this.m_outStream.close();
                   this.m_outStream=null;
        	   }
               if(this.m_outStreamDuplex!=null){
            	   this.m_outStreamDuplex.close();
                   this.m_outStreamDuplex=null;
               }
        }catch (IOException e){
        }

        // A job stopped between pages sends a cancel and records SCAN_LASTEND, which makes EndScan
        // convert the monochrome pages.
        if (this.m_nScanState == SCAN_PAGEEND) {
            if (this.m_nScanStatus == SCAN_PAGEEND || this.m_nScanStatus == SCAN_PAGELASTEND) {
                this.m_cScanDev.SendCancelCommand();
                this.m_nScanStatus = SCAN_LASTEND;
            }
        }
        try {
            EndScan();
            return;
        } catch (OutOfMemoryError e) {
            // A memory failure inside EndScan is rethrown as OutOfMemoryException.
            throw new OutOfMemoryException();
        }
    }
    ImageCornerInfo getImageCornerInfo(){
        return this.mcImageCornerInfo;
    }

    File getImageFile(){
        return this.m_dstFile;
    }

    File getImageFileDuplex(){
        return this.m_dstFileDuplex;
    }

    public int getPageCnt(){
        return this.m_nPageNumberView;
    }

    // Reads the eight corner coordinates of the paper; returns the consumed size.
    int getPaperCornerInfo(int nBuffPosition){
        int nCornerData;
        // Each coordinate is little-endian at offsets 7 to 38 from nBuffPosition, in the order
        // left-top, right-top, left-bottom and right-bottom, X before Y. Example: low bytes 0xE8,
        // 0x03, 0x00 give 1000.
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 7] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 8] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 9] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 10] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setLeftTopX(nCornerData);
        Logger.d("ScanMain", " LeftTopX " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 11] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 12] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 13] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 14] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setLeftTopY(nCornerData);
        Logger.d("ScanMain", " LeftTopY " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 15] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 16] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 17] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 18] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setRightTopX(nCornerData);
        Logger.d("ScanMain", " RightTopX " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 19] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 20] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 21] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 22] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setRightTopY(nCornerData);
        Logger.d("ScanMain", " RightTopY " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 23] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 24] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 25] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 26] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setLeftBottomX(nCornerData);
        Logger.d("ScanMain", " LeftBottomX " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 27] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 28] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 29] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 30] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setLeftBottomY(nCornerData);
        Logger.d("ScanMain", " LeftBottomY " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 31] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 32] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 33] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 34] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setRightBottomX(nCornerData);
        Logger.d("ScanMain", " RightBottomX " + String.valueOf(nCornerData));
        nCornerData = (m_byRxSaveBuff[nBuffPosition + 35] & 0xFF) + (m_byRxSaveBuff[nBuffPosition + 36] << 8 & 0xFF00) + (m_byRxSaveBuff[nBuffPosition + 37] << 16 & 0xFF0000) + (m_byRxSaveBuff[nBuffPosition + 38] << 32 & ~0xFFFFFF);
        mcImageCornerInfo.setRightBottomY(nCornerData);
        Logger.d("ScanMain", " RightBottomY " + String.valueOf(nCornerData));

        // The record takes 39 bytes, which the caller skips.
        return 39;
    }

    boolean isRetryError(int nScanStatus){
        // These five statuses delete the newest output files in both decoders.
        if(nScanStatus == SCAN_ADFCOVER ||  nScanStatus == SCAN_CVROPEN || nScanStatus == SCAN_ERROR_OUTTRAY || nScanStatus == SCAN_DOCJAM || nScanStatus == SCAN_NODOC){

            return true;
        }
        return false;
    }

    public boolean getIsAdf() {
    	return isAdf;
    }

    void log(String string)
    {
    	String path = "/sdcard/log.txt";
        File file = new File(path);
        try {
			// Opening without append truncates the file, so each call leaves only the latest
			// string.
			FileOutputStream fout = new FileOutputStream(file);
			PrintWriter WriteStream = new PrintWriter(fout);
	        WriteStream.println(string);
	        WriteStream.close();
	        fout.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
    }
    public ArrayList getOutputFilePathList()
    {
        // ArrayList.clone makes a shallow copy, so callers can change the returned list without
        // affecting later additions here.
        return (ArrayList) mFilePathList.clone();
    }
}
