/*
 * Hands out scanner objects for a plugin-supported function at a literal IP address. getScanner
 * checks its arguments synchronously, then either reuses a scanner held by the static
 * CScannerManager or creates one on a new thread through the plugin registered in
 * CScanServicePluginManager. Either way, the result reaches the listener through
 * CMainThreadExecutor. A static flag guarded by the class lock lets only one getScanner request
 * proceed at a time, and releaseScanner removes a scanner from the manager.
 */
package moral;

import android.os.NetworkOnMainThreadException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

public class CScanService {

    /**
     * Plain variant that passes no TrustManager or HostnameVerifier, so the plugin's getScanner
     * overload without them is used.
     */
    public static boolean getScanner(final String functionId, final String targetAddress, final int portNumber,
                                     final IScannerListener listener, final long timeoutSeconds) {
        return getScanner(functionId, targetAddress, portNumber, listener, timeoutSeconds, null, null, false);
    }

    /**
     * Secure variant that passes both objects through to the plugin's getScanner overload that
     * takes them.
     */
    public static boolean getScanner(final String functionId, final String targetAddress, final int portNumber,
                                     final IScannerListener listener, final long timeoutSeconds,
                                     final TrustManager trustManager, final HostnameVerifier hostnameVerifier) {
        return getScanner(functionId, targetAddress, portNumber, listener, timeoutSeconds, trustManager, hostnameVerifier, true);
    }

    private static boolean getScanner(final String functionId, final String targetAddress, final int portNumber,
                                      final IScannerListener listener, final long timeoutSeconds,
                                      final TrustManager trustManager, final HostnameVerifier hostnameVerifier, boolean isSecure) {
        // Argument errors are handled in two ways: an unknown function ID, a null address or
        // listener, or a timeout outside 1 to 120 seconds throws, while a non-literal address or a
        // port outside 0 to 65535 returns false.
        final IScanServicePlugin plugin = CScanServicePluginManager.plugin(functionId);
        if (plugin == null) {
            CLog.e("Function ID is invalid.");
            throw new IllegalArgumentException("Function ID is invalid.");
        }
        if (targetAddress == null) {
            CLog.e("targetAddress is null");
            throw new NullPointerException("targetAddress is null");
        }
        try {
            InetAddress ia = InetAddress.getByName(targetAddress);
            if (!targetAddress.equals(ia.getHostAddress())) {
                // check whether targetAddress is host name.
                CLog.w("targetAddress is host name : " + targetAddress);
                return false;
            }
        } catch (UnknownHostException | NetworkOnMainThreadException e) {
            CLog.d("InetAddress.getByName threw " + e.toString());
            CLog.w("targetAddress is not IP address : " + targetAddress);
            return false;
        }
        if (portNumber < 0 || 65535 < portNumber) {
            CLog.d("portNumber is illegal : " + portNumber);
            return false;
        }
        if (listener == null) {
            CLog.e("listener is null");
            throw new NullPointerException("listener is null");
        }

        if (timeoutSeconds < 1 || 120 < timeoutSeconds)
            throw new IllegalArgumentException("Timeout value is out of range : " + timeoutSeconds);

        CAbstractScanner scanner;
        // The check and set happen under the class lock, so of two concurrent calls only one
        // proceeds and the other returns false. The flag is cleared here when a held scanner is
        // found, and otherwise by the worker thread after the plugin call returns, on both the
        // success and failure paths.
        synchronized (CScanService.class) {
            if (sGetScannerRunning) {
                CLog.d("getScanner is running.");
                return false;
            } else {
                sGetScannerRunning = true;
            }

            // start handling new scanner

            scanner = sScannerManager.scanner(functionId, targetAddress);

            if (scanner != null) {
                sGetScannerRunning = false;
            }
        }

        // A scanner already held is delivered through the main-thread executor in the same way as
        // a newly created one.
        if (scanner != null) {
            final IScanner s = scanner;
            CMainThreadExecutor.instance().execute(() -> listener.onScanner(s));
            return true;
        }

        // The plugin call runs on its own thread, so a true return only means the request started;
        // the outcome arrives later through onScanner or onScannerFailed.
        new Thread(() -> {
            // Collects the plugin's error text, which is passed to onScannerFailed if no scanner
            // is returned.
            StringBuffer error = new StringBuffer();
            IPluginScanner pluginScanner;
            if (isSecure) {
                pluginScanner = plugin.getScanner(functionId, targetAddress, portNumber, timeoutSeconds, trustManager, hostnameVerifier, error);
            } else {
                pluginScanner = plugin.getScanner(functionId, targetAddress, portNumber, timeoutSeconds, error);
            }
            Executor executor;
            Runnable runnable;
            if (pluginScanner != null) {
                CAbstractScanner s;
                synchronized (CScanService.class) {
                    // The plugin's reported function type selects the wrapper class, and the
                    // scanner is registered under the same lock that clears the flag, so a later
                    // request for the same function and address can find it.
                    if (pluginScanner.functionType() == IPluginScanner.EFunctionType.SCAN_TO_ONESELF) {
                        s = new CScanToOneselfScanner(pluginScanner, functionId);
                    } else {
                        s = new CScanToExternalScanner(pluginScanner, functionId);
                    }
                    sScannerManager.addScanner(s);
                    sGetScannerRunning = false;
                }
                executor = CMainThreadExecutor.instance();
                runnable = () -> listener.onScanner(s);
            } else {
                synchronized (CScanService.class) {
                    sGetScannerRunning = false;
                }
                executor = CMainThreadExecutor.instance();
                runnable = () -> listener.onScannerFailed(error.toString());
            }
            executor.execute(runnable);
        }).start();

        return true;
    }

    public static void releaseScanner(IScanner scanner) {
        try {
            // An object that is not a CAbstractScanner is logged and ignored instead of being
            // thrown to the caller.
            CAbstractScanner s = (CAbstractScanner) scanner;
            sScannerManager.removeScanner(s);
        } catch (ClassCastException e) {
            CLog.e(e.getMessage(), e);
        }
    }

    public static String version() {
        return VERSION;
    }

    private static final CScannerManager sScannerManager;

    /**
     * True from the moment a request passes the check until its scanner is found or its worker
     * finishes; it is read and written only under the class lock.
     */
    private static boolean sGetScannerRunning;

    private static final String VERSION = "2.1.11";

    static {
        // Runs once when the class loads, so the manager and the flag exist before any getScanner
        // call.
        CLog.i("loaded MORALScanService-release-" + VERSION);
        // check minimum versions of the libraries this service works with.
        CVersionChecker.checkMinimumVersion("moral.CFoundation", "2.1.13", true);
        CVersionChecker.checkMinimumVersion("moral.CImageProcessing", "2.1.0", false);

        sScannerManager = new CScannerManager();
        sGetScannerRunning = false;
    }

    private CScanService() {
    }
}
