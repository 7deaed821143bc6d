/*
 * Its static initializer registers the WSD scan service and device discovery implementations under
 * a random per-process ID, loads the native library, runs version and destination checks on
 * companion components, and records whether image processing is present.
 */
package moral;

import java.util.UUID;

/**
 * Version information for WS-Discovery plug-in component.
 */
public class CWSDPlugin {

    /**
     * The value of ID that indicates the WS-Discovery plug-in.
     */
    public static final String SCAN_FUNCTION_ID = UUID.randomUUID().toString();

    /**
     * Used by unicast Probe when the "moral.wsd.port" system property is not set.
     */
    static final int WSD_DEFAULT_PORT_NUMBER = 80;
    private static boolean sWithImageProcessing = false;
    static {
        // Register Implementation of moral.CScanService.
        CPluggedInFunctionRegister.register("moral.CScanServicePluginManager", SCAN_FUNCTION_ID, "moral.CWSDScanService");

        // Register Implementation of moral.CDeviceDiscovery.
        CPluggedInFunctionRegister.register("moral.CDeviceDiscoveryPluginManager", SCAN_FUNCTION_ID, "moral.CWSDeviceDiscovery");
        CLog.i("loaded MORALWSDPlugin-FX_IBG-release-2.1.8");
        CFoundation.version();
        // If the library cannot be loaded, the error escapes the static block and class
        // initialization fails.
        System.loadLibrary("moral_wsdplugin");
        CVersionChecker.checkMinimumVersion("moral.CFoundation", "2.1.14", true);
        CVersionChecker.checkMinimumVersion("moral.CDeviceDiscovery", "2.1.0", false);
        CVersionChecker.checkMinimumVersion("moral.CScanService", "2.1.10", false);
        CVersionChecker.checkMinimumVersion("moral.CImageProcessing", "2.1.1", false);
        CVersionChecker.checkSameDestination("moral.CFoundation", "FX_IBG", true);
        CVersionChecker.checkSameDestination("moral.CImageProcessing", "FX_IBG", false);
        // Only the class's presence is tested: ClassNotFoundException means it is absent, and
        // withImageProcessing() reports the result.
        try {
            Class.forName("moral.CImageProcessing");
            sWithImageProcessing = true;
        } catch (ClassNotFoundException e) {
            sWithImageProcessing = false;
        }
    }

    /**
     * The constructor is private because every member is static.
     */
    private CWSDPlugin() {
    }

    /**
     * Return destination information.
     * @return destination information
     */
    public static String destination() {
        return "FX_IBG";
    }

    /**
     * Return version information.
     * @return version information
     */
    public static String version() {
        return "2.1.8";
    }

    static boolean withImageProcessing() {
        return sWithImageProcessing;
    }
}
