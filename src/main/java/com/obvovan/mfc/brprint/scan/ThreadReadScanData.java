/*
 * Runs one scanning session on a worker thread and reports how it ended. run builds the connection
 * info and the scanner objects from the ScanSettingInfo in a fixed order, because each later
 * initialiser takes the earlier objects. It starts the scan and then loops over pages while the
 * status code allows, sending a page message and progress through the callbacks. At the end it
 * maps the final status to an Exception whose message is a key string, read through getExcieption.
 * It then calls onBrCompleted, stores the ADF flag and posts the listener to the handler. cancel
 * only works once run has created the ScanMain.
 */
package com.obvovan.mfc.brprint.scan;

import android.content.Context;
import android.os.Handler;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.MessageCallback;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.generic.ProgressCallback;

import java.io.IOException;

public class ThreadReadScanData extends Thread implements BrEnvironment
{
    /**
     * Stays null only when the session ends with status 3. Any other final status sets it once,
     * after the session, to an Exception whose message is a key string.
     */
    private Exception exception = null;
    private final Handler handler;
    private final Runnable listener;

    ScanMain m_cScanMain = null;
    CScanParam m_cScanParam = null;
    ScanDevIf m_cScanDevIf = null;
    DeviceProp m_cDevProp = null;
    SCANPARAM m_cScnPrm = null;

    /**
     * The session status code: each scanner call overwrites it, and the page loop, the catch
     * blocks and the final mapping all branch on its value.
     */
    int m_nScanStatus = 0;
    int m_lBlockLines = 0;
    boolean m_bNextPage = true;
    int mPageCount = 0;

    Context mcntxt = null;
    boolean mbCont = false;

    private final ScanSettingInfo scanSettingInfo;
    private ProgressCallback mProgressCallback;
    private MessageCallback mMessageCallback;

    ThreadCheckScanImage mthCheckScanImage = null;

    boolean mIsNFC = false;
    private boolean mNoDeviceSelected;
    private boolean mCanDirectlyIdentifyIPAddress;
    String mNfcScanMessage = "";

    /**
     * A format with one integer placeholder, filled with the current page count: "%d pages" and a
     * count of 2 give "2 pages".
     */
    String mScanPageMessage = "%d";

    public ThreadReadScanData(Handler handler, Runnable listener,
                              String[] fileNameProBuf, ScanSettingInfo ssi,
                              ProgressCallback progressCallback, MessageCallback messageCallback,
                              Context cntxt, boolean bCont, ThreadCheckScanImage
                                              thCheckScanImage, boolean isNFC, boolean noDeviceSelected, String nfcMessage, String scanPageMessage, boolean canDirectlyIdentifyIPAddress)
    {
        this.handler = handler;
        this.listener = listener;
        this.scanSettingInfo = ssi;
        this.mProgressCallback = progressCallback;
        this.mMessageCallback = messageCallback;
        this.mcntxt = cntxt;
        this.mbCont = bCont;
        this.mthCheckScanImage = thCheckScanImage;
        this.mIsNFC = isNFC;
        this.mNoDeviceSelected = noDeviceSelected;
        this.mNfcScanMessage = nfcMessage;
        this.mScanPageMessage = scanPageMessage;
        this.mCanDirectlyIdentifyIPAddress = canDirectlyIdentifyIPAddress;
    }

    /**
     * m_cScanMain is null until run creates it, so calling this before run gets that far throws a
     * NullPointerException.
     */
    public void cancel()
    {
        m_cScanMain.SetAbortScan(1);
    }

    public Exception getExcieption()
    {
        // Only meaningful after the listener has run, because run assigns the field just before
        // posting it.
        if (exception != null)
        {
            Logger.w("ThreadReadScanData", "exception != null");
        }
        return exception;
    }

    @Override
    public void run()
    {
        try
        {
            // Built before any scanner object so a failure here reaches the generic Exception
            // handler, where m_cScanMain is still null and the abort call is skipped.
            DeviceConnectionInfo dci = new DeviceConnectionInfo(scanSettingInfo.getIpAddr(), scanSettingInfo.getNodeName(),mCanDirectlyIdentifyIPAddress);

            m_cScanMain = new ScanMain();
            m_cScanDevIf = new ScanDevIf();
            m_cScanParam = new CScanParam();
            m_cDevProp = new DeviceProp();

            // The SCANPARAM is reset and then filled from the settings before CScanParam reads it
            // through SetScanParameter.
            m_cScnPrm = new SCANPARAM();
            m_cScnPrm.InitialSCANPARAM();
            m_cScnPrm.SetSCANPARAM(scanSettingInfo);

            m_cScanDevIf.InitializeScanDeviceIf(scanSettingInfo.getModelName());

            m_cDevProp.InitializeScanDeviceProperty();

            // Must follow the device-interface and property initialisers, because it receives both
            // objects; the corner type and parameters are set afterwards.
            m_cScanParam.InitializeScanParamClass(m_cScanDevIf, m_cDevProp);

            int SelectedCornerType = scanSettingInfo.getCornerType();
            m_cScanParam.SetCurrCornerType(SelectedCornerType);  // 選択している角型を入れる

            m_cScanParam.SetScanParameter(m_cScnPrm);


            Logger.d("brPrintAndScan", "Page Size: top = " + String.valueOf(m_cScnPrm.sScanSize.top));
            Logger.i("brPrintAndScan", "Page Size: bottom = " + String.valueOf(m_cScnPrm.sScanSize.bottom));
            Logger.i("brPrintAndScan", "Page Size: left = " + String.valueOf(m_cScnPrm.sScanSize.left));
            Logger.i("brPrintAndScan", "Page Size: right = " + String.valueOf(m_cScnPrm.sScanSize.right));

            // The document size comes from the scan size that SetSCANPARAM filled from the
            // settings.
            m_cScanParam.SetScanDocSize(m_cScnPrm.sScanSize);

            // 24576 is 24 * 1024.
            m_cScanParam.SetScanBuffSize(24576);

            // Initialised last because it takes the parameter object, device interface, device
            // properties, progress callback and connection info built above.
            m_cScanMain.InitializeScanMainClass(m_cScanParam, m_cScanDevIf, m_cDevProp, null, mProgressCallback, dci);

            m_cScanMain.RequestStartScan(false, false);

            // A new thread passes status 0 here. Only a returned 2 enters the page loop; any other
            // value goes straight to TerminateScan and then to the mapping below.
            m_nScanStatus = m_cScanMain.StartScan(false, m_nScanStatus, mbCont, mthCheckScanImage);

            if (m_nScanStatus == 2)
            {
                mPageCount = 1;
                // For one model name, when the ADF holds a document and paper size is 5, a
                // ScanException with this key is thrown; its handler turns it into status 49.
                if ("MFC-J4910CDW".equals(scanSettingInfo.getModelName()) && m_cScanMain.CheckAdfDocument() && scanSettingInfo.getScanPaperSize() == 5)
                {
                    throw new ScanException("SCANCARDADFBYMFCJ4910CDW");

                }
                do
                {
                    // Only a status of 3 from StartPageScan reads page data. Any other value goes
                    // straight to the loop test, which either ends the session or calls
                    // StartPageScan again.
                    m_nScanStatus = m_cScanMain.StartPageScan();

                    if (m_nScanStatus == 3)
                    {
                        m_nScanStatus = m_cScanMain.ScanPageData(false);

                        // The count comes from ScanMain after each page. With NFC, the NFC message
                        // and a newline come before the page text.
                        mPageCount = m_cScanMain.getPageCnt();

                        String message;
                        if (mIsNFC)
                        {
                            message = new String(mNfcScanMessage);
                            message += "\n";
                            message += String.format(mScanPageMessage, mPageCount);
                        }
                        else
                        {
                            message = String.format(mScanPageMessage, mPageCount);
                        }
                        mMessageCallback.onBrMessageChanged(message);

                        if (m_nScanStatus == 1)
                        {
                            // Status 1 is not in the exit set, so the loop calls StartPageScan
                            // again.
                            m_bNextPage = false;
                        }
                        else if (
                                (m_nScanStatus == 2) ||
                                        (m_nScanStatus == 3) ||
                                        (m_nScanStatus == 6) ||
                                        (m_nScanStatus == 23) ||
                                        (m_nScanStatus == 29) ||
                                        (m_nScanStatus == 22) ||
                                        (m_nScanStatus == 21) ||
                                        (m_nScanStatus == 37)
                                )
                        {
                            if(m_nScanStatus == 21){
                                Logger.d("ThreadReadScanData", "m_nScanStatus == ScanMain.SCAN_NODOC");
                            }

                            if (m_cScnPrm.wScanType != 0)
                            {
                                // When the scan type is nonzero, progress is forced to 100 at each
                                // page end.
                                mProgressCallback.onBrProgressChanged(100);
                            }

                            int iEndPageRet = 0;
                            if (m_nScanStatus == 2 ||
                                    m_nScanStatus == 3)
                            {
                                // EndPageScan runs for every status in this group; a return of 34
                                // overrides the page status.
                                iEndPageRet = m_cScanMain.EndPageScan(null);
                            }
                            else
                            {
                                iEndPageRet = m_cScanMain.EndPageScan(null);
                            }

                            if (iEndPageRet == 34)
                            {
                                // A page status of 2 with EndPageScan returning 34 becomes 34,
                                // which ends the loop and maps to "SCANOME".
                                m_nScanStatus = 34;

                            }

                            if ((m_nScanStatus == 2) ||
                                    (m_nScanStatus == 6))
                            {
                                // Statuses 2 and 6 are outside the exit set, so progress is reset
                                // to 0 and the next page is scanned.
                                mProgressCallback.onBrProgressChanged(0);

                                m_bNextPage = true;
                                Logger.d("brPrintAndScan", "Page End: NextPage = true");
                            }
                            else
                            {
                                m_bNextPage = false;
                                Logger.d("brPrintAndScan", "Page End: NextPage = false");
                            }
                        }
                        else if (m_nScanStatus == 10)
                        {
                            // Status 10 ends the page and is in the exit set, so the session ends
                            // and maps to "SCANCANCEL".
                            m_cScanMain.EndPageScan(null);
                            m_bNextPage = false;
                        }
                    }
                    // Keep scanning pages until the document ends or a terminating status is reported
                } while (!(
                        (m_nScanStatus == 3) ||
                                (m_nScanStatus == 10) ||
                                (m_nScanStatus == 26) ||
                                (m_nScanStatus == 23) ||
                                (m_nScanStatus == 11) ||
                                (m_nScanStatus == 24) ||
                                (m_nScanStatus == 25) ||
                                (m_nScanStatus == 22) ||
                                (m_nScanStatus == 21) ||
                                (m_nScanStatus == 33) ||
                                (m_nScanStatus == 20) ||
                                (m_nScanStatus == 35) ||
                                (m_nScanStatus == 34) ||
                                (m_nScanStatus == 29) ||
                                (m_nScanStatus == 37) ||
                                (m_nScanStatus == 36) ||
                                (m_nScanStatus == 48) ||
                                (m_nScanStatus == 44) ||
                                (m_nScanStatus == 45) ||
                                (m_nScanStatus == 39) ||
                                (m_nScanStatus == 40) ||
                                (m_nScanStatus == 41) ||
                                (m_nScanStatus == 42) ||
                                (m_nScanStatus == 43)
                ));
            }
            // Reached only on the normal path; each catch block below aborts and terminates by
            // itself.
            m_cScanMain.TerminateScan();
        }
        catch (IOException e)
        {
            // A failure inside the abort or terminate calls can override this code: an
            // OutOfMemoryException there turns 26 into 34.
            m_nScanStatus = 26;
            try
            {
                m_cScanMain.SetAbortScan(1);
                m_cScanMain.TerminateScan();
            }
            catch (IOException e1)
            {
                m_nScanStatus = 26;
            }
            catch (OutOfMemoryException e1)
            {
                m_nScanStatus = 34;
            }

            Logger.w("brPrintAndScan", e.toString());
        }
        catch (OutOfMemoryException e)
        {
            m_nScanStatus = 34;
            try
            {
                m_cScanMain.SetAbortScan(1);
                m_cScanMain.TerminateScan();
            }
            catch (IOException e1)
            {
                m_nScanStatus = 26;
            }
            catch (OutOfMemoryException e1)
            {
                m_nScanStatus = 34;
            }

            // Reset after the cleanup, so an out-of-memory failure always ends as 34 even if
            // TerminateScan then threw an IOException that set 26.
            m_nScanStatus = 34;
            Logger.w("brPrintAndScan", e.toString());
        }
        catch (ScanException e)
        {

            // Only the model-specific key becomes 49; any other ScanException message becomes 26
            // and maps to "SCANERROR".
            if (e.getMessage().equals("SCANCARDADFBYMFCJ4910CDW"))
            {
                m_nScanStatus = 49;
            }
            else
            {
                m_nScanStatus = 26;
            }

            try
            {
                m_cScanMain.SetAbortScan(1);
                m_cScanMain.TerminateScan();
            }
            catch (IOException e1)
            {
                m_nScanStatus = 26;
            }
            catch (OutOfMemoryException e1)
            {
                m_nScanStatus = 34;
            }

            Logger.w("brPrintAndScan", e.toString());
        }
        catch (Exception e)
        {
            // Catches every other exception type, including failures while building the scanner
            // objects, and reports them as 26.
            m_nScanStatus = 26;
            try
            {
                if (m_cScanMain != null)
                {
                    m_cScanMain.SetAbortScan(1);
                    m_cScanMain.TerminateScan();
                }
            }
            catch (IOException e1)
            {
                m_nScanStatus = 26;
            }
            catch (OutOfMemoryException e1)
            {
                m_nScanStatus = 34;
            }

            Logger.w("brPrintAndScan", e.toString());
        }
        // Status 3 is the only one that leaves exception null and sets progress to 100. Both 10
        // and 11 map to "SCANCANCEL". Any code without a branch, such as a value other than 2
        // returned by StartScan, falls to "SCANERROR".
        if (m_nScanStatus != 3)
        {
            if (m_nScanStatus == 26)
            {
                exception = new Exception("SCANERROR");
            }
            else if (m_nScanStatus == 48)
            {
                exception = new Exception("SCANSFL");
            }
            else if (m_nScanStatus == 34)
            {
                exception = new Exception("SCANOME");
            }
            else if (m_nScanStatus == 23)
            {
                exception = new Exception("SCANCVROPEN");
            }
            else if (m_nScanStatus == 29)
            {
                exception = new Exception("SCANADFCVROPEN");
            }
            else if (m_nScanStatus == 10)
            {
                exception = new Exception("SCANCANCEL");
            }
            else if (m_nScanStatus == 11)
            {
                exception = new Exception("SCANCANCEL");
            }
            else if (m_nScanStatus == 36)
            {
                exception = new Exception("SCANSOMEPAPERFEED");
            }
            else if (m_nScanStatus == 37)
            {
                exception = new Exception("SCANERROR_OUTTRAY");
            }
            else if (m_nScanStatus == 24)
            {
                exception = new Exception("SCANDEVBUSY");
            }
            else if (m_nScanStatus == 25)
            {
                exception = new Exception("SCANDEVMEMFUL");
            }
            else if (m_nScanStatus == 22)
            {
                exception = new Exception("SCANDOCJAM");
            }
            else if (m_nScanStatus == 21)
            {
                exception = new Exception("SCANNODOC");
                if(exception != null)
                {
                    Logger.d("ThreadReadScanData", "m_nScanStatus2 == ScanMain.SCAN_NODOC");
                }
            }
            else if (m_nScanStatus == 33)
            {
                exception = new Exception("SCANOPENERROR");
            }
            else if (m_nScanStatus == 20)
            {
                exception = new Exception("SCANTIMEOUT");
            }
            else if (m_nScanStatus == 35)
            {
                exception = new Exception("SCANDUPLEXSIZEERROR");
            }
            else if (m_nScanStatus == 44)
            {
                exception = new Exception("SCANCARDTRAYOPENSTART");
            }
            else if (m_nScanStatus == 45)
            {
                exception = new Exception("SCANCARDTRAYCLOSESTART");
            }
            else if (m_nScanStatus == 46)
            {
                exception = new Exception("SCANCARDTRAYOPEN");
            }
            else if (m_nScanStatus == 47)
            {
                exception = new Exception("SCANCARDTRAYCLOSE");
            }
            else if (m_nScanStatus == 49)
            {
                exception = new Exception("SCANCARDADFBYMFCJ4910CDW");
            }
            else if (m_nScanStatus == 39)
            {
                exception = new Exception("SCANCARDCVROPEN1");
            }
            else if (m_nScanStatus == 40)
            {
                exception = new Exception("SCANCARDCVROPEN2");
            }
            else if (m_nScanStatus == 41)
            {
                exception = new Exception("SCANINCARD");
            }
            else if (m_nScanStatus == 42)
            {
                exception = new Exception("SCANNOCARD");
            }
            else if (m_nScanStatus == 43)
            {
                exception = new Exception("SCANCARDJAM");
            }
            else
            {
                exception = new Exception("SCANERROR");
            }
        }
        else
        {
            mProgressCallback.onBrProgressChanged(100);
        }
        // An NFC session with no device selected clears the stored connection info after every
        // outcome, success or failure.
        if (mIsNFC && mNoDeviceSelected)
        {
            scanSettingInfo.deleteCurrentPrinterConnectInfo();
        }
        // Called directly on this worker thread, before the listener is posted.
        mProgressCallback.onBrCompleted();
        // Read after completion so the ADF flag reflects the session; skipped if m_cScanMain
        // was never created.
        if (m_cScanMain != null)
        {
            // Stores the ADF flag from this session; skipped when building the scanner objects
            // failed before ScanMain existed.
            scanSettingInfo.setAdfScan(m_cScanMain.getIsAdf());
        }
        // Posted last, so the listener can read getExcieption and the ADF setting already updated.
        handler.post(listener);
    }

    public void stopMyself()
    {
        try
        {
            // On Android Thread.stop throws UnsupportedOperationException, which is swallowed, so
            // this call does not end the thread.
            this.stop();
        }
        catch (UnsupportedOperationException e)
        {
        }
    }
}
