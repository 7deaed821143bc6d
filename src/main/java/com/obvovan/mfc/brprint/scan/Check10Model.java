/*
 * Probes a scanner by sending a device-info query over a connection and reading the reply. One
 * probe decides whether the model is from 2010 or later, and the other decides whether it supports
 * auto scan. Both probes open the device, send the query, poll for a reply, parse the header and
 * then the body into the shared m_DevInfoHead and m_DevInfoData fields, and close the device.
 * GetDeviceInfo then exposes whatever the last parse stored.
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

import java.io.IOException;

public class Check10Model {

    MfcDeviceHead m_DevInfoHead = new MfcDeviceHead();

    MfcDeviceInfo m_DevInfoData = new MfcDeviceInfo();

    DeviceProp m_cDevProp = new DeviceProp();

    ScanDevAccs m_cScnDevAcs = new ScanDevAccs();

    MfcScnrCmd m_cScnrCmd = new MfcScnrCmd();

    /**
     * The order matters: the access object receives the initialized properties, and the command
     * object receives both, so it is set up last.
     */
    public Check10Model() {
        this.m_cDevProp.InitializeScanDeviceProperty();
        this.m_cScnDevAcs.InitializeScanDeviceAccess("", this.m_cDevProp);
        this.m_cScnrCmd.InitializeScannerCmdClass(this.m_cScnDevAcs, this.m_cDevProp);
    }

    /**
     * Does no setup of its own and always returns true, because construction already wired
     * everything.
     */
    public boolean InitializeCheck10Model() {
        return true;
    }

    /**
     * Returns true on every failure path (open fails, empty or short reply). It returns false only
     * when a reply of at least 12 bytes carries protocol type 8 or less. Example: type 9 gives
     * true, type 8 gives false, and a 10-byte reply gives true after only the header is parsed.
     */
    public boolean Check10ModelScanner(DeviceConnectionInfo deviceConnectionInfo) throws IOException {
        byte[] buffer = new byte[128];
        Logger.d("brPrintAndScan", "Start Check10ModelScanner");
        Logger.d("brPrintAndScan", deviceConnectionInfo.getDevAddress());
        // Models are treated as 2010 or later unless the device reports otherwise
        boolean isAfter2010Model = true;
        // No query is sent and no close is needed when opening fails.
        if (!this.m_cScnDevAcs.OpenDevice(deviceConnectionInfo, true)) {
            return isAfter2010Model;
        }
        Logger.d("brPrintAndScan", "Opened Scan Device for Q-command");
        this.m_cScnrCmd.SendQueryDevInfoCommand();
        Logger.d("brPrintAndScan", "Send Q-command");
        int readCount;
        int tries = 0;
        // Poll for the Q-command reply, at most 12 reads
        do {
            readCount = this.m_cScnDevAcs.ReadDeviceData(buffer);
            tries++;
        } while (readCount <= 0 && tries < 12);
        // Replies of 4 bytes or fewer count as no reply. The header is parsed first because the
        // body parser takes the header's protocol type.
        if (readCount > 4) {
            this.m_DevInfoHead.setMfcDeviceHead(buffer, readCount);
            if (readCount < 12) {
                Logger.d("brPrintAndScan", "  Invalid size of information. size is " + String.valueOf(readCount));
            } else {
                this.m_DevInfoData.setMfcDeviceInfo(buffer, readCount, this.m_DevInfoHead.getnProtcolType());
                if (this.m_DevInfoHead.getnProtcolType() <= 8) {
                    Logger.d("brPrintAndScan", "This model is before 2010 Model.");
                    isAfter2010Model = false;
                } else {
                    Logger.d("brPrintAndScan", "This model is after 2010 Model.");
                }
            }
        } else {
            Logger.d("brPrintAndScan", "  Read information failed!");
        }
        this.m_cScnDevAcs.CloseDevice();
        return isAfter2010Model;
    }

    /**
     * Defaults to false. It returns true only for a reply of at least 20 bytes with protocol type
     * 7 or more whose parsed info reports auto scan. Example: a 15-byte reply gives false.
     */
    public boolean CheckAutoScan(DeviceConnectionInfo deviceConnectionInfo) throws IOException {
        int readCount;
        byte[] buffer = new byte[128];
        String tag = "brPrintAndScan";
        Logger.d(tag, "Start CheckAutoScan");
        Logger.d(tag, deviceConnectionInfo.getDevAddress());
        boolean opened = this.m_cScnDevAcs.OpenDevice(deviceConnectionInfo, true);
        boolean supportsAutoScan = false;
        if (!opened) {
            return false;
        }
        Logger.d(tag, "Opened Scan Device for Q-command");
        this.m_cScnrCmd.SendQueryDevInfoCommand();
        Logger.d(tag, "Send Q-command");
        int tries = 0;
        // Poll for the Q-command reply, at most 12 reads
        do {
            readCount = this.m_cScnDevAcs.ReadDeviceData(buffer);
            tries++;
        } while (readCount <= 0 && tries < 12);
        if (readCount > 4) {
            this.m_DevInfoHead.setMfcDeviceHead(buffer, readCount);
            if (readCount < 20) {
                Logger.d(tag, "  Invalid size of information. size is " + String.valueOf(readCount));
            } else {
                this.m_DevInfoData.setMfcDeviceInfo(buffer, readCount, this.m_DevInfoHead.getnProtcolType());
                // Protocol types below 7 skip the flag lookup and leave the result false.
                if (this.m_DevInfoHead.getnProtcolType() >= 7) {
                    if (this.m_DevInfoData.getSpecialScanSupportAutoScan()) {
                        Logger.d(tag, "This model supports Auto Scan.");
                        supportsAutoScan = true;
                    } else {
                        Logger.d(tag, "This model doesn't support Auto Scan.");
                    }
                }
            }
        } else {
            Logger.d(tag, "  Read information failed!");
        }
        this.m_cScnDevAcs.CloseDevice();
        return supportsAutoScan;
    }

    /**
     * Copies the device info read by the last probe into the caller's object.
     */
    public void GetDeviceInfo(MfcDeviceInfo mfcDeviceInfo) {
        mfcDeviceInfo.CopyMfcDeviceInfo(this.m_DevInfoData);
    }
}
