/*
 * Immutable address and node name for a device. It also records whether the address can be used
 * directly as an IP address.
 */
package com.obvovan.mfc.brprint.scan;

public class DeviceConnectionInfo {
    private boolean mCanDirectlyIdentifyIPAddress;
    private String mDevAddress;
    private String mDevNodeName;

    public DeviceConnectionInfo(String mDevAddress, String mDevNodeName, boolean canIdentify) {
        this.mDevAddress = mDevAddress;
        this.mDevNodeName = mDevNodeName;
        // The flag is true only when the caller allows it and the address is non-null and
        // non-empty. Example: ("", node, true) stores false.
        this.mCanDirectlyIdentifyIPAddress = canIdentify && mDevAddress != null && mDevAddress.length() > 0;
    }

    public boolean canDirectlyIdentifyIPAddress() {
        return this.mCanDirectlyIdentifyIPAddress;
    }

    public String getDevAddress() {
        return this.mDevAddress;
    }

    public String getDevNodeName() {
        return this.mDevNodeName;
    }
}
