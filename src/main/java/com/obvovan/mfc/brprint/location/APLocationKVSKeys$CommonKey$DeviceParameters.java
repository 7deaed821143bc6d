/*
 * Key-name string constants for device properties such as model name, serial number, network
 * addresses, location and Wi-Fi Direct details. The constants are static, so reading them needs no
 * instance. An instance only holds the APLocationKVSKeys$CommonKey passed to its constructor.
 */
package com.obvovan.mfc.brprint.location;

//device-altered parameter
public class APLocationKVSKeys$CommonKey$DeviceParameters {
    public static final String sDeviceIsESModel     = "DeviceIsESModel";
    public static final String sDeviceIsNFCModel    = "DeviceIsNFCModel";
    /**
     * The string, not the constant name, is the key text, so changing it leaves rows saved earlier
     * under the old text out of reach.
     */
    public static final String sIpAddress           = "IpAddress";
    public static final String sManualIPAddressInput= "ManualIPAddressInput";
    public static final String sModelName           = "ModelName";
    public static final String sSerialNumber        = "SerialNumber";
    public static final String sLANMacAddress       = "LANMacAddress";
    public static final String sWLANMacAddress      = "WLANMacAddress";
    public static final String sWIDIMacAddress      = "WIDIMacAddress";
    public static final String sDeviceIsGCP         = "DeviceIsGCP";
    public static final String sNodeName            = "NodeName";
    public static final String sLocation            = "Location";
    public static final String sPrinterModelType    = "PrinterModelType";
    public static final String sDeviceSupportScanner= "DeviceSupportScanner";
    public static final String sWifiDirectConnection= "WifiDirectConnection";
    public static final String sWifiDirectDeviceName= "WifiDirectDeviceName";

    final APLocationKVSKeys$CommonKey owner;

    public APLocationKVSKeys$CommonKey$DeviceParameters(APLocationKVSKeys$CommonKey key) {
        owner = key;
    }
}
