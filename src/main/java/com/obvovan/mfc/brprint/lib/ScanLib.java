/*
 * Runs one network scan job for a scanner chosen through a settings object, and returns the list
 * of output file paths the scan produced. scan() builds and wires the parameter, device-interface,
 * property and engine objects, starts a worker thread that checks scanned images, then drives a
 * page loop on numeric statuses returned by the engine. The final status is turned into a
 * BRException whose code is a ScanError ordinal, or, on success, the method waits for image
 * processing to finish before returning the file list. initialize() must come before scan() or
 * run(), since both use the stored progress callback.
 */
package com.obvovan.mfc.brprint.lib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.finddevice.DevSet;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.generic.ProgressCallback;
import com.obvovan.mfc.brprint.scan.CScanParam;
import com.obvovan.mfc.brprint.scan.DeviceConnectionInfo;
import com.obvovan.mfc.brprint.scan.DeviceProp;
import com.obvovan.mfc.brprint.scan.SCANPARAM;
import com.obvovan.mfc.brprint.scan.ScanDevIf;
import com.obvovan.mfc.brprint.scan.ScanException;
import com.obvovan.mfc.brprint.scan.ScanMain;
import com.obvovan.mfc.brprint.scan.ScanSettingInfo;
import com.obvovan.mfc.brprint.scan.ThreadCheckScanImage;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Holds one scan session's objects in fields, so cancel() and the image-check thread act on the
 * engine built by the latest scan() call.
 */
public class ScanLib implements Runnable {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_PARAM_ERROR = 2;
    /**
     * These two values match the literal first-timeout and retry arguments that isScannable passes
     * to node-name discovery.
     */
    public static final int GET_IP_FROM_NODENAME_FIRSTTIMEOUT = 1000;
    public static final int GET_IP_FROM_NODENAME_RETRYTIME = 16;
    static String TAG = "ScanLib";
    Context mContext;
    /**
     * Failure of the current scan; scan() clears it on entry and throws it once the final status
     * is mapped.
     */
    private Exception exception = null;
    ScanMain m_cScanMain;
    CScanParam m_cScanParam;
    ScanDevIf m_cScanDevIf;
    DeviceProp m_cDevProp;
    SCANPARAM m_cScnPrm;
    /**
     * Status carried between engine calls; it is not reset at the start of scan(), so a later call
     * passes the previous call's final status into StartScan.
     */
    int m_nScanStatus;
    int m_lBlockLines;
    boolean m_bNextPage;
    int mPageCount;
    boolean mbCont;
    ThreadCheckScanImage mthCheckScanImage;
    /**
     * Together these allow at most 300 polls of 100 ms each before waitImageProcessing gives up.
     */
    private static final long IMAGE_PROCESSING_CHECK_INTERVAL = 100L;
    private static final long IMAGE_PROCESSING_WAIT_TIMEOUT = 30000L;
    Handler mCheckImageHandler;
    Runnable mRunnable;
    ProgressCallback mProgressCallback;

    public ScanLib() {
        this.mContext = null;
        this.m_cScanMain = null;
        this.m_cScanParam = null;
        this.m_cScanDevIf = null;
        this.m_cDevProp = null;
        this.m_cScnPrm = null;
        this.m_nScanStatus = 0;
        this.m_lBlockLines = 0;
        this.m_bNextPage = true;
        this.mPageCount = 0;
        this.mbCont = false;
        this.mthCheckScanImage = null;
        this.mCheckImageHandler = null;
        this.mRunnable = null;
        this.mProgressCallback = null;
    }

    /**
     * Requires a prior scan() call, since the engine is only created there; it sets the abort flag
     * that the engine's running loop reads.
     */
    public void cancel() {
        this.m_cScanMain.SetAbortScan(1);
    }

    /**
     * Sets the spec singleton's condition code from the device locale's country, then copies that
     * spec's default paper size into the shared settings singleton; any failure is logged and the
     * settings are returned without the new default.
     */
    public ScanSettingInfo getScanSettingInfo(Context context) {
        this.mContext = context;
        BrotherPrinterSpec cPrintSpec = BrotherPrinterSpec.getInstance();
        Locale locale = this.mContext.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        cPrintSpec.setConditionCode(country);
        ScanSettingInfo cScanInfo = ScanSettingInfo.getInstance();

        try {
            int paper_size = cPrintSpec.getScannerSpec(cScanInfo).getDefaultPaperSize();
            cScanInfo.setDefaultScanPaperSize(paper_size);
        } catch (Exception e) {
            Log.d(TAG, "ScanLib#getScanSettingInfo");
            e.printStackTrace();
        }

        return cScanInfo;
    }

    /**
     * Only stores the callback and always reports RESULT_OK; scan() and run() depend on this
     * having been called.
     */
    public int initialize(ProgressCallback callback) {
        this.mProgressCallback = callback;
        return RESULT_OK;
    }

    /**
     * Reports true when discovery by the device's node name finds the device, using a 1000 first
     * timeout and 16 retries.
     */
    public boolean isScannable(DevSet device) {
        FindDevice cFindDevice = new FindDevice();
        return cFindDevice.discoverDevicebyNodeName(device.getNode(), 1000, 16) != null;
    }

    @Override
    public void run() {
        // Fires the completion callback on a separate new thread, so the caller of run() returns
        // without waiting for the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mProgressCallback.onBrCompleted();
            }
        }
        ).start();
    }

    /**
     * The outer try catches every Throwable and rethrows it through sneakyThrow, so a checked
     * BRException can leave this method without a throws clause.
     */
    public List scan(ScanSettingInfo settingInfo) {
        try {
            this.exception = null;
            // This check is outside the inner try, so a null argument reaches the caller as a
            // plain Exception rather than a mapped BRException.
            if (null == settingInfo) {
                throw new java.lang.Exception("parameter is NULL.");
            }
            settingInfo.updateScanner();
            try {
                DeviceConnectionInfo devConnectInfo = new DeviceConnectionInfo(settingInfo.getIpAddr(), settingInfo.getNodeName(), settingInfo.hasNfc());
                // Order matters here: SCANPARAM is initialized before settings are copied in, and
                // the device interface and property objects are initialized before the parameter
                // class that takes them is set up and before the engine receives all three.
                this.m_cScanMain = new ScanMain();
                this.m_cScanDevIf = new ScanDevIf();
                this.m_cScanParam = new CScanParam();
                this.m_cDevProp = new DeviceProp();
                this.m_cScnPrm = new SCANPARAM();
                this.m_cScnPrm.InitialSCANPARAM();
                this.m_cScnPrm.SetSCANPARAM(settingInfo);
                this.m_cScanDevIf.InitializeScanDeviceIf(settingInfo.getModelName());
                this.m_cDevProp.InitializeScanDeviceProperty();
                this.m_cScanParam.InitializeScanParamClass(this.m_cScanDevIf, this.m_cDevProp);
                this.m_cScanParam.SetCurrCornerType(settingInfo.getCornerType());
                this.m_cScanParam.SetScanParameter(this.m_cScnPrm);
                Logger.d("brPrintAndScan", "Page Size: top = " + String.valueOf(this.m_cScnPrm.sScanSize.top));
                Logger.i("brPrintAndScan", "Page Size: bottom = " + String.valueOf(this.m_cScnPrm.sScanSize.bottom));
                Logger.i("brPrintAndScan", "Page Size: left = " + String.valueOf(this.m_cScnPrm.sScanSize.left));
                Logger.i("brPrintAndScan", "Page Size: right = " + String.valueOf(this.m_cScnPrm.sScanSize.right));
                this.m_cScanParam.SetScanDocSize(this.m_cScnPrm.sScanSize);
                this.m_cScanParam.SetScanBuffSize(24576L);
                this.m_cScanMain.InitializeScanMainClass(this.m_cScanParam, this.m_cScanDevIf, this.m_cDevProp, null, this.mProgressCallback, devConnectInfo);
                this.m_cScanMain.RequestStartScan(false, false);
                // The image-check thread is started before StartScan so the engine can hand it
                // pages from the first one on.
                this.mthCheckScanImage = new ThreadCheckScanImage(this, null, settingInfo);
                this.mthCheckScanImage.start();
                this.m_nScanStatus = this.m_cScanMain.StartScan(false, this.m_nScanStatus, this.mbCont, this.mthCheckScanImage);
                // Only status 2 from StartScan enters the page loop; any other status skips
                // straight to TerminateScan and is mapped below.
                if (this.m_nScanStatus == 2) {
                    this.mPageCount = 1;
                    // For one specific model, a document in the ADF with paper size setting 5 is
                    // refused; the resulting status 49 has no case below, so it ends as
                    // SCAN_RUNTIME_ERROR with message SCANERROR.
                    if ("MFC-J4910CDW".equals(settingInfo.getModelName()) && this.m_cScanMain.CheckAdfDocument() && settingInfo.getScanPaperSize() == 5) {
                        throw new ScanException("SCANCARDADFBYMFCJ4910CDW");
                    }
                    // Repeats page scans until the status is one of the listed stop values; for
                    // example ScanPageData returning 2 resets progress to 0 and loops, and a later
                    // 3 ends the loop and the scan succeeds.
                    do {
                        this.m_nScanStatus = this.m_cScanMain.StartPageScan();
                        // When StartPageScan returns anything but 3, no page data is read and that
                        // status alone decides whether the loop repeats.
                        if (this.m_nScanStatus == 3) {
                            this.m_nScanStatus = this.m_cScanMain.ScanPageData(false);
                            this.mPageCount = this.m_cScanMain.getPageCnt();
                            // Status 1 marks no next page, but 1 is not a stop value, so
                            // StartPageScan is called again.
                            if (this.m_nScanStatus != 1) {
                                if (this.m_nScanStatus == 2 || this.m_nScanStatus == 3 || this.m_nScanStatus == 6 || this.m_nScanStatus == 23 || this.m_nScanStatus == 29 || this.m_nScanStatus == 22 || this.m_nScanStatus == 21 || this.m_nScanStatus == 37) {
                                    if (this.m_nScanStatus == 21) {
                                        Logger.d("ThreadReadScanData", "m_nScanStatus == ScanMain.SCAN_NODOC");
                                    }
                                    // A nonzero scan type reports the page as fully done before
                                    // the page is closed.
                                    if (this.m_cScnPrm.wScanType != 0) {
                                        this.mProgressCallback.onBrProgressChanged(100);
                                    }
                                    if (this.m_nScanStatus != 2 && this.m_nScanStatus != 3) {
                                        int i = this.m_nScanStatus;
                                    }
                                    // A result of 34 from closing the page overrides the page
                                    // status, stopping the loop and later mapping to
                                    // SCAN_OUT_OF_MEMORY.
                                    if (this.m_cScanMain.EndPageScan(null) == 34) {
                                        this.m_nScanStatus = 34;
                                    }
                                    // Only statuses 2 and 6 mean another page follows; neither is
                                    // a stop value, so the loop continues.
                                    if (this.m_nScanStatus == 2 || this.m_nScanStatus == 6) {
                                        this.mProgressCallback.onBrProgressChanged(0);
                                        this.m_bNextPage = true;
                                        Logger.d("brPrintAndScan", "Page End: NextPage = true");
                                    } else {
                                        this.m_bNextPage = false;
                                        Logger.d("brPrintAndScan", "Page End: NextPage = false");
                                    }
                                } else if (this.m_nScanStatus == 10) {
                                    this.m_cScanMain.EndPageScan(null);
                                    this.m_bNextPage = false;
                                }
                            } else {
                                this.m_bNextPage = false;
                            }
                        }
                    } while (this.m_nScanStatus != 3 && this.m_nScanStatus != 10 && this.m_nScanStatus != 26 && this.m_nScanStatus != 23 && this.m_nScanStatus != 11 && this.m_nScanStatus != 24 && this.m_nScanStatus != 25 && this.m_nScanStatus != 22 && this.m_nScanStatus != 21 && this.m_nScanStatus != 33 && this.m_nScanStatus != 20 && this.m_nScanStatus != 35 && this.m_nScanStatus != 34 && this.m_nScanStatus != 29 && this.m_nScanStatus != 37 && this.m_nScanStatus != 36 && this.m_nScanStatus != 48 && this.m_nScanStatus != 44 && this.m_nScanStatus != 45);
                }
                // Reached after the loop or when StartScan returns other than 2; the catch blocks
                // below instead abort first and then terminate.
                this.m_cScanMain.TerminateScan();
            } catch (IOException ex) {
                // An I/O failure is recorded as 26, which maps to SCAN_RUNTIME_ERROR; running out
                // of memory during cleanup turns it into 34.
                this.m_nScanStatus = 26;
                try {
                    this.m_cScanMain.SetAbortScan(1);
                    this.m_cScanMain.TerminateScan();
                } catch (OutOfMemoryException e2) {
                    this.m_nScanStatus = 34;
                }
                Logger.w("brPrintAndScan", ex.toString());
            } catch (OutOfMemoryException err) {
                // Memory failure always ends as 34, whether or not cleanup itself also runs out of
                // memory.
                this.m_nScanStatus = 34;
                try {
                    this.m_cScanMain.SetAbortScan(1);
                    this.m_cScanMain.TerminateScan();
                } catch (OutOfMemoryException e4) {
                    this.m_nScanStatus = 34;
                }
                this.m_nScanStatus = 34;
                Logger.w("brPrintAndScan", err.toString());
            } catch (ScanException e) {
                // A ScanException is a generic runtime error, except the model-specific refusal,
                // which becomes 49.
                this.m_nScanStatus = 26;
                if (e.getMessage().equals("SCANCARDADFBYMFCJ4910CDW")) {
                    this.m_nScanStatus = 49;
                }
                try {
                    this.m_cScanMain.SetAbortScan(1);
                    this.m_cScanMain.TerminateScan();
                } catch (OutOfMemoryException e6) {
                    this.m_nScanStatus = 34;
                }
                Logger.w("brPrintAndScan", e.toString());
            } catch (Exception ex2) {
                // Any other failure inside setup or the page loop is also recorded as 26.
                this.m_nScanStatus = 26;
                try {
                    this.m_cScanMain.SetAbortScan(1);
                    this.m_cScanMain.TerminateScan();
                } catch (OutOfMemoryException e8) {
                    this.m_nScanStatus = 34;
                }
                Logger.w("brPrintAndScan", ex2.toString());
            }
            BRException exception = null;
            // Status 3 is the only success value; every other status produces a BRException whose
            // code is a ScanError ordinal, with unlisted values falling to SCAN_RUNTIME_ERROR.
            if (this.m_nScanStatus != 3) {
                if (this.m_nScanStatus == 26) {
                    exception = new BRException(ScanError.SCAN_RUNTIME_ERROR.ordinal(), "SCANERROR");
                } else if (this.m_nScanStatus == 34) {
                    exception = new BRException(ScanError.SCAN_OUT_OF_MEMORY.ordinal(), "SCANOME");
                } else if (this.m_nScanStatus == 23) {
                    exception = new BRException(ScanError.SCAN_COVER_OPEN.ordinal(), "SCANCVROPEN");
                } else if (this.m_nScanStatus == 29) {
                    exception = new BRException(ScanError.SCAN_ADF_COVER_OPEN.ordinal(), "SCANADFCVROPEN");
                } else if (this.m_nScanStatus == 10) {
                    exception = new BRException(ScanError.SCAN_CANCELED.ordinal(), "SCANCANCEL");
                } else if (this.m_nScanStatus == 11) {
                    exception = new BRException(ScanError.SCAN_CANCELED.ordinal(), "SCANCANCEL");
                } else if (this.m_nScanStatus == 36) {
                    exception = new BRException(ScanError.SCAN_DETECT_DOUBLE_FEED.ordinal(), "SCANSOMEPAPERFEED");
                } else if (this.m_nScanStatus == 37) {
                    exception = new BRException(ScanError.SCAN_PAPER_ON_OUTPUT_TRAY.ordinal(), "SCANERROR_OUTTRAY");
                } else if (this.m_nScanStatus == 24) {
                    exception = new BRException(ScanError.SCAN_DEVICE_BUSY.ordinal(), "SCANDEVBUSY");
                } else if (this.m_nScanStatus == 25) {
                    exception = new BRException(ScanError.SCAN_DEVICE_MEMORY_FULL.ordinal(), "SCANDEVMEMFUL");
                } else if (this.m_nScanStatus == 22) {
                    exception = new BRException(ScanError.SCAN_DOCUMENT_JAM.ordinal(), "SCANDOCJAM");
                } else if (this.m_nScanStatus == 21) {
                    // This case stores straight into the field rather than the local, so the check
                    // below still sees it.
                    this.exception = new BRException(ScanError.SCAN_NO_DOCUMENT.ordinal(), "SCANNODOC");
                    if (this.exception != null) {
                        Log.e("ThreadReadScanData", "m_nScanStatus2 == ScanMain.SCAN_NODOC");
                    }
                } else if (this.m_nScanStatus == 33) {
                    exception = new BRException(ScanError.SCAN_OPEN_ERROR.ordinal(), "SCANOPENERROR");
                } else if (this.m_nScanStatus == 20) {
                    exception = new BRException(ScanError.SCAN_TIMEOUT.ordinal(), "SCANTIMEOUT");
                } else if (this.m_nScanStatus == 35) {
                    exception = new BRException(ScanError.SCAN_DUPLEX_SIZE_ERROR.ordinal(), "SCANDUPLEXSIZEERROR");
                } else {
                    exception = new BRException(ScanError.SCAN_RUNTIME_ERROR.ordinal(), "SCANERROR");
                }
                if (exception != null) {
                    this.exception = exception;
                }
            } else {
                // On success the progress is set to 100 before image processing has been waited
                // for.
                this.mProgressCallback.onBrProgressChanged(100);
            }
            // The field is cleared at the start of each call, so only a failure from this scan is
            // thrown here.
            if (this.exception != null) {
                throw this.exception;
            }
            // Reached only after a successful scan; the worker is told scanning ended and must
            // finish processing before the file list is read.
            if (this.mthCheckScanImage != null) {
                this.mthCheckScanImage.finishScan();
                waitImageProcessing(this.mthCheckScanImage);
            }
            // The list comes from the engine created in this call.
            List filepath_info = this.m_cScanMain.getOutputFilePathList();
            return filepath_info;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Polls the worker every 100 ms; for example, if it never finishes, waitTime reaches 30000
     * after 300 sleeps, the loop breaks with complete false, and SCAN_TIMEOUT is thrown.
     */
    protected void waitImageProcessing(ThreadCheckScanImage threadCheckScanImage) throws BRException {
        boolean complete = false;
        try {
            long waitTime = 0;
            while (true) {
                // complete keeps the last poll result, which is what the check after the loop
                // judges.
                complete = threadCheckScanImage.finishPrcsImg();
                if (complete) {
                    break;
                }
                Thread.sleep(IMAGE_PROCESSING_CHECK_INTERVAL);
                waitTime += IMAGE_PROCESSING_CHECK_INTERVAL;
                if (waitTime >= IMAGE_PROCESSING_WAIT_TIMEOUT) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            // Interruption stops waiting; the result is judged below.
        }
        // An interrupt that arrives before a successful poll also ends here as SCAN_TIMEOUT.
        if (!complete) {
            throw new BRException(ScanError.SCAN_TIMEOUT.ordinal(), "SCANTIMEOUT");
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged; the declared return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * scan() uses each constant's ordinal as the BRException code, so reordering or inserting
     * constants changes the codes callers receive.
     */
    public enum ScanError {
        SCAN_RUNTIME_ERROR,
        SCAN_OUT_OF_MEMORY,
        SCAN_COVER_OPEN,
        SCAN_ADF_COVER_OPEN,
        SCAN_CANCELED,
        SCAN_DETECT_DOUBLE_FEED,
        SCAN_PAPER_ON_OUTPUT_TRAY,
        SCAN_DEVICE_BUSY,
        SCAN_DEVICE_MEMORY_FULL,
        SCAN_DOCUMENT_JAM,
        SCAN_NO_DOCUMENT,
        SCAN_OPEN_ERROR,
        SCAN_TIMEOUT,
        SCAN_DUPLEX_SIZE_ERROR
    }
}
