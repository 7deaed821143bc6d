package moral;

/**
 * Listener of devices found by a discovery plug-in.
 */
interface IPluginDeviceDiscoveryListener {

    /**
     * Occurs when a device was found.
     * @param information information of the device
     */
    void onDeviceFound(CDiscoveredDeviceInformation information);
}
