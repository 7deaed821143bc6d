/*
 * Connects to a scanner over the network, then carries its commands and scan data both ways over
 * one socket. OpenDevice takes the device address either from the connection info or by repeated
 * discovery by node name. It resolves that address and opens the socket on the scan port, and the
 * read and write methods share that socket. When no socket is open, the read and write methods
 * return zero. SetCancel stops the discovery retries, and CloseDevice drops the socket and
 * address.
 */
package com.obvovan.mfc.brprint.scan;

import android.os.Build;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.generic.BrSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetTransForScan {
    /**
     * Search passes per discovery call; each pass overwrites the previous result, so only the last
     * pass's address counts.
     */
    private final static int mSNMPSearchTimes = 1;
    protected final static int mnFIRSTIMEOUTTIME = 1000;
    protected final static int mnTHIRDTIMEOUTTIME = 100;
    protected final static int mnSECOND_AND_FOURTHTIMEOUTTIME = 3;
    /**
     * Caps on the single retry_times counter that is shared across all four discovery steps, not
     * per step.
     */
    private final static int mRetryTimeforGetIp = 5;
    private final static int mSecondRetryTimeforGetIp = 10;
    private final static int mRetryTimeforGetIpInternal = 3;
    private final static int mSecondRetryTimeforGetIpInternal = 16;

    BrSocket m_BrsocketScan = null;
    InetAddress m_BrIntAddrs = null;
    /**
     * True only when the Android release string is exactly "1.6"; set once in the constructor.
     */
    boolean m_b16 = true;
    /**
     * Checked after every discovery attempt in OpenDevice; set through SetCancel.
     */
    boolean m_bCancel = false;

    public final int BRNET_READ_TIMEOUT = 5000;
    /**
     * Same as the read timeout, 5000.
     */
    public final int BRNET_WRITE_TIMEOUT = (BRNET_READ_TIMEOUT);
    /**
     * 5 * 1024 = 5120 bytes.
     */
    public final int BRMFCNET_SCN_READSIZE = (1024 * 5);
    public final int BRMFCNET_SCN_PORT = 54921; //if 54921 request "android.permission.INTERNET"

    /**
     * Starts uncancelled, so a new instance always allows discovery.
     */
    NetTransForScan() {
        String str;
        str = Build.VERSION.RELEASE;
        if (str.equals("1.6")) {
            m_b16 = true;
        } else {
            m_b16 = false;
        }
        m_bCancel = false;
    }

    private String searchTargetPrinter(String modelName, int timeoutTime, int sleepTime) {
        int i = 0;
        String ip = null;
        FindDevice device = new FindDevice();

        for (i = 0; i < mSNMPSearchTimes; i++) {
            ip = device.discoverDevicebyNodeName(modelName, timeoutTime, sleepTime);
        }
        return ip;
    }
    /**
     * Always returns true. If close throws, the exception propagates before the field is cleared.
     */
    boolean CloseDevice ()throws IOException{
        boolean rtn = true;

        if (m_BrsocketScan != null) {
            m_BrsocketScan.close();
            m_BrsocketScan = null;
        }
        if (m_BrIntAddrs != null) {
            m_BrIntAddrs = null;
        }
        return rtn;
    }
    /**
     * Returns true only when an address resolved and a socket was built. A cancel during discovery
     * leaves ip null and so returns false.
     */
    boolean OpenDevice (DeviceConnectionInfo inf) throws IOException, InterruptedException{
        boolean rtn = false;
        String ip;
        int retry_times = 0;

        // A directly known address skips discovery and its timeouts entirely.
        if (inf.canDirectlyIdentifyIPAddress() == true){
            ip = inf.getDevAddress();
        }
        else {
            String modelName =  inf.getDevNodeName();

            // Step 1: The 1st time retry with mnFIRSTIMEOUTTIME
            do {
                // Runs up to five searches, leaving retry_times at 1 to 5.
                ip = searchTargetPrinter(modelName, mnFIRSTIMEOUTTIME, mRetryTimeforGetIpInternal);
                retry_times++;
            } while ((ip == null) && (retry_times < mRetryTimeforGetIp) && (!m_bCancel));

            // Step 2: The 2nd time retry with mnSECOND_AND_FOURTHTIMEOUTTIME
            if ((ip == null) && (!m_bCancel)) {
                // Reached only after step 1 used all five tries, so this adds up to five more,
                // until retry_times hits 10.
                do {
                    ip = searchTargetPrinter(modelName, mnSECOND_AND_FOURTHTIMEOUTTIME, mSecondRetryTimeforGetIpInternal);
                    retry_times++;
                } while ((ip == null) && (retry_times < mSecondRetryTimeforGetIp) && (!m_bCancel));
            }

            // Step 3: The 3rd time retry with mnTHIRDTIMEOUTTIME
            if ((ip == null) && (!m_bCancel)) {
                // A do-while always searches once: with retry_times already 10, step 3 makes
                // exactly one attempt, as does step 4. That gives at most 5 + 5 + 1 + 1 = 12
                // searches.
                do {
                    ip = searchTargetPrinter(modelName, mnTHIRDTIMEOUTTIME, mRetryTimeforGetIpInternal);
                    retry_times++;
                } while ((ip == null) && (retry_times < mSecondRetryTimeforGetIp) && (!m_bCancel));
            }

            // Step 4: Finaly retry with mnSECOND_AND_FOURTHTIMEOUTTIME
            if ((ip == null) && (!m_bCancel)) {
                do {
                    ip = searchTargetPrinter(modelName, mnSECOND_AND_FOURTHTIMEOUTTIME, mSecondRetryTimeforGetIpInternal);
                    retry_times++;
                } while ((ip == null) && (retry_times < mSecondRetryTimeforGetIp) && (!m_bCancel));
            }
        }
        // A null host would resolve to the loopback address, so only look up a found address
        if (ip != null) {
            try{
                m_BrIntAddrs = InetAddress.getByName(ip);
            }catch(UnknownHostException Ex){
                // A lookup failure is only logged; the socket step below is then skipped and false
                // is returned.
                Logger.w("brPrintAndScan", ip);
                Logger.w("brPrintAndScan", Ex.toString());
            }
        }
        if(m_BrIntAddrs != null){
            Logger.d("brPrintAndScan", "Success to get device IP");
            Logger.d("brPrintAndScan", "Try to get the device socket");
            // The socket uses the fixed scan port, 54921.
            m_BrsocketScan = new BrSocket(m_BrIntAddrs, BRMFCNET_SCN_PORT);
            if(m_BrsocketScan != null){
                Logger.d("brPrintAndScan", "Success to get the device BrSocket");
                rtn = true;
            }
        }
        return (rtn);
    }
    /**
     * Returns the count from BrSocket.write, or 0 when there is no open socket or the buffer is
     * null. The timeout is reset on every call because the read methods set their own timeout on
     * the same socket.
     */
    int WriteDeviceCommandViaNet (byte[] sendBuffer, int nBufSize) throws IOException{
        int      nResult = 0;

        if (m_BrsocketScan != null){
            if (sendBuffer != null) {
                m_BrsocketScan.setSoTimeout(BRNET_WRITE_TIMEOUT);
                nResult = m_BrsocketScan.write(sendBuffer, 0, nBufSize, false);
            }
        }
        // The message gets text only for positive counts; zero or negative results log just the
        // number.
        Logger.d("brPrintAndScan", nResult>0?"The command is sent. Write size is "+String.valueOf(nResult):String.valueOf(nResult));
        return nResult;
    }
    /**
     * Fills the caller's buffer from offset 0 and returns the count BrSocket.read gives, or 0
     * without a socket or buffer.
     */
    int ReadDeviceCommandViaNet (byte[] recieveBuffer) throws IOException{
        int      nResult = 0;

        if (m_BrsocketScan != null){
            if (recieveBuffer != null){
                m_BrsocketScan.setSoTimeout(BRNET_READ_TIMEOUT);
                nResult = m_BrsocketScan.read(recieveBuffer);
            }
        }
        Logger.d("brPrintAndScan", "ReadDeviceCommandViaNet The data size is " + String.valueOf(nResult));
        return nResult;
    }
    /**
     * Matches WriteDeviceCommandViaNet apart from the log text; command and image data go over the
     * same socket.
     */
    int WriteDeviceData (byte[] sendBuffer, int nBufSize) throws IOException{
        int      nResult = 0;

        if (m_BrsocketScan != null){
            if (sendBuffer != null){
                m_BrsocketScan.setSoTimeout(BRNET_WRITE_TIMEOUT);
                nResult = m_BrsocketScan.write(sendBuffer, 0, nBufSize, false);
            }
        }
        Logger.d("brPrintAndScan", nResult>0?"The data is sent. The write size is "+String.valueOf(nResult):String.valueOf(nResult));
        return nResult;
    }
    int ReadDeviceData (byte[] recieveBuffer) throws IOException{
        int      nResult = 0;

        if (m_BrsocketScan != null){
            if (recieveBuffer != null){
                m_BrsocketScan.setSoTimeout(BRNET_READ_TIMEOUT);
                nResult = m_BrsocketScan.read(recieveBuffer);
            }
        }
        Logger.d("brPrintAndScan", "Read device data. The data size is " + String.valueOf(nResult));
        return nResult;
    }
    /**
     * Passing true ends OpenDevice's retry loops after the current search finishes.
     */
    void SetCancel(boolean bProgress){
        m_bCancel = bProgress;
    }
}
