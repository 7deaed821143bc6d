/*
 * Wraps a NetTransForScan connection so a scan session can be opened on a network device, its text
 * reply checked, and later reads and writes passed straight through. The constructor leaves the
 * connection null, so InitNetTransForScan must run before any other method. Opening first retries
 * the socket, then polls reads for a CRLF-terminated reply. It accepts the reply only when the
 * reply contains "+OK ".
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class NetTransScan {
    /**
     * Maximum number of socket open attempts made by OpenScanBrDeviceViaNet.
     */
    public final int BRGETIPADRRETRY = 3;
    public final int BRGETIPADDRETRYTIME = 5000;
    public final int BRNET_CMDRCVBUF_SIZE = 256;
    /**
     * Only the ratio with BRNET_OPENTIMEOUT is used, giving 30000 / 100 = 300 read attempts while
     * waiting for the open reply; no sleep is done between them.
     */
    public final int BRNET_OPENCHECKTIME = 100;
    public final int BRNET_OPENTIMEOUT = 30000;
    public final String BRNET_OPENOK_MES = "+OK ";
    /**
     * CR LF bytes that mark the end of the device's open reply.
     */
    public final byte[] BRNET_FINISH_MES = {0xD, 0xA};
    NetTransForScan m_cNetTransScan;

    public NetTransScan() {
        m_cNetTransScan = null;
    }

    void CloseScanBrDeviceViaNet() throws IOException {
        m_cNetTransScan.CloseDevice();
    }

    void InitNetTransForScan() {
        m_cNetTransScan = new NetTransForScan();
    }

    boolean OpenScanBrDeviceViaNet(DeviceConnectionInfo info, boolean isGetNicName) throws IOException, InterruptedException {
        boolean isSuccess = false;
        int retry = 0;
        // Stops at the first successful open, so there are at most three attempts.
        while (!isSuccess && retry < BRGETIPADRRETRY) {
            retry++;
            isSuccess = m_cNetTransScan.OpenDevice(info);
            // Only when isGetNicName is false does a failure pause 5000 ms; with it true, the
            // failure is logged and the next attempt starts at once.
            if (!isSuccess && !isGetNicName) {
                // Wait before retrying to open the device.
                Thread.sleep(BRGETIPADDRETRYTIME);
            } else {
                Logger.d("brPrintAndScan", (!isSuccess && isGetNicName) ? "Fail to get the device socket." : "Soccess to get the device socket.");
            }
        }
        if (isSuccess) {
            byte[] byBuf = new byte[BRNET_CMDRCVBUF_SIZE];
            Arrays.fill(byBuf, (byte) 0);
            int totalSize = 0;
            int currentSize = 0;
            int looptime = BRNET_OPENTIMEOUT / BRNET_OPENCHECKTIME;
            boolean bEnd = false;
            for (int i = 0; i < looptime; i++) {
                // Reading ends on a negative read, once CRLF has been seen, or once 256 bytes have
                // been counted in total.
                if (currentSize < 0 || bEnd || totalSize >= BRNET_CMDRCVBUF_SIZE) {
                    break;
                }
                try {
                    currentSize = m_cNetTransScan.ReadDeviceData(byBuf);
                } catch (UnknownHostException e) {
                    Logger.w("brPrintAndScan", "Can't read the scan open response." + e.toString());
                }
                if (currentSize > 0) {
                    // Checks each adjacent byte pair of the bytes just read. A 5-byte read checks
                    // pairs 0-1 through 3-4, so a CR in the last byte is never paired.
                    int cnt = currentSize - 1;
                    for (int i2 = 0; i2 < cnt; i2++) {
                        if (byBuf[i2] == BRNET_FINISH_MES[0] && byBuf[i2 + 1] == BRNET_FINISH_MES[1]) {
                            bEnd = true;
                        }
                    }
                    totalSize += currentSize;
                } else if (currentSize < 0) {
                    bEnd = false;
                }
            }
            // Without CRLF the method returns false and leaves the connection open. With CRLF it
            // succeeds only if the buffer text contains "+OK "; otherwise it closes the device.
            if (bEnd) {
                if (!new String(byBuf).contains(BRNET_OPENOK_MES)) {
                    Logger.d("brPrintAndScan", "Fail to open the device.");
                    m_cNetTransScan.CloseDevice();
                    return false;
                }
                Logger.d("brPrintAndScan", "Success to open the device.");
                return bEnd;
            }
            return bEnd;
        }
        return isSuccess;
    }

    int ReadDeviceData(byte[] pbyBuf) throws IOException {
        return m_cNetTransScan.ReadDeviceData(pbyBuf);
    }

    int ReadScanBrDeviceCommandViaNet(byte[] pDataBuf) throws IOException {
        return m_cNetTransScan.ReadDeviceData(pDataBuf);
    }

    void SetCancel(boolean bCancel) {
        m_cNetTransScan.SetCancel(bCancel);
    }

    int WriteScanBrDeviceCommandViaNet(byte[] pDataBuf, int nSize) throws IOException {
        return m_cNetTransScan.WriteDeviceCommandViaNet(pDataBuf, nSize);
    }
}
