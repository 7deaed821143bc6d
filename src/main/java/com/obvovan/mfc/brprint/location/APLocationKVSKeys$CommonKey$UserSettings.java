/*
 * Key name for the selected device; each instance holds its owning APLocationKVSKeys$CommonKey.
 */
package com.obvovan.mfc.brprint.location;

public class APLocationKVSKeys$CommonKey$UserSettings {
    public static final String sDeviceSelected      = "DeviceSelected";

    final APLocationKVSKeys$CommonKey owner;

    public APLocationKVSKeys$CommonKey$UserSettings(APLocationKVSKeys$CommonKey key) {
        owner = key;
    }
}
