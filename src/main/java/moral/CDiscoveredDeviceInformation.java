/*
 * Carries what discovery learned about one device, as plain fields filled in through
 * package-private setters, so only code in package moral can write them. Outside the package,
 * three of the seven values can be read: the IPv4 address, the model name and the service name. A
 * field whose setter was never called keeps the Java default, which is null for strings.
 */
package moral;

/**
 * Information of a device found by discovery.
 */
public class CDiscoveredDeviceInformation {
    private String mFunctionID;
    private String mInet4Address;
    private String mInet6Address;
    private String mManufacturer;
    private String mModelName;
    /**
     * Stays 0 when setPort is never called.
     */
    private int mPort;
    private String mServiceName;

    public String inet4Address() {
        return mInet4Address;
    }

    public String modelName() {
        return mModelName;
    }

    public String serviceName() {
        return mServiceName;
    }

    void setFunctionID(String functionID) {
        mFunctionID = functionID;
    }

    void setInet4Address(String address) {
        mInet4Address = address;
    }

    void setInet6Address(String address) {
        mInet6Address = address;
    }

    void setManufacturer(String manufacturer) {
        mManufacturer = manufacturer;
    }

    void setModelName(String modelName) {
        mModelName = modelName;
    }

    void setPort(int port) {
        mPort = port;
    }

    void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }
}
