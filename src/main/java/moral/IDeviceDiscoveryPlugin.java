package moral;

/**
 * A plug-in that discovers devices on the network.
 */
interface IDeviceDiscoveryPlugin {

    /**
     * Start discovery.
     * @param listener listener told of each device found
     * @return true if discovery started
     */
    boolean start(IPluginDeviceDiscoveryListener listener);

    /**
     * Stop discovery.
     */
    void stop();
}
