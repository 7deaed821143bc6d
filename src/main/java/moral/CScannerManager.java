/*
 * Caches scanners in a two-level map, keyed by function ID and then by address. Removal is
 * deferred: removeScanner asks the scanner to prepare its release, and the entry leaves the map
 * only when onReleasePrepared is called back. A lookup that finds a scanner cancels any pending
 * release so that scanner can be reused.
 */
package moral;

import java.util.HashMap;
import java.util.Map;

class CScannerManager implements IScannerReleasePreparationListener {
    private final Map<String, Map<String, CAbstractScanner>> mFunctionIdScannerMap = new HashMap<>();

    void addScanner(final CAbstractScanner scanner) {
        String functionID = scanner.functionID();
        String address = scanner.address();

        synchronized (mFunctionIdScannerMap) {
            Map<String, CAbstractScanner> scannerMap = mFunctionIdScannerMap.get(functionID);
            if (scannerMap == null) {
                scannerMap = new HashMap<>();
                mFunctionIdScannerMap.put(functionID, scannerMap);
            }
            // A second scanner with the same function ID and address replaces the first, and the
            // replacement is only logged.
            CAbstractScanner replacedScanner = scannerMap.put(address, scanner);
            if (replacedScanner != null) {
                CLog.e("Scanner cash was overrided.");
            }
        }
    }

    @Override
    public void onReleasePrepared(final CAbstractScanner scanner) {
        String functionID = scanner.functionID();
        String address = scanner.address();

        CAbstractScanner removedScanner;
        synchronized (mFunctionIdScannerMap) {
            Map<String, CAbstractScanner> scannerMap = mFunctionIdScannerMap.get(functionID);
            if (scannerMap == null) {
                CLog.e("Scanner was already released.");
                return;
            }
            // A missing entry, for example from a second release, is logged rather than treated as
            // an error. Inner maps stay in the outer map even when they become empty.
            removedScanner = scannerMap.remove(address);
        }
        if (removedScanner == null) {
            CLog.e("Scanner was already released.");
        }
    }

    void removeScanner(final CAbstractScanner scanner) {
        // Passes this manager as the listener, so removal waits for the onReleasePrepared
        // callback.
        scanner.prepareRelease(this);
    }

    CAbstractScanner scanner(String functionID, String address) {
        CAbstractScanner scanner;

        synchronized (mFunctionIdScannerMap) {
            Map<String, CAbstractScanner> scannerMap = mFunctionIdScannerMap.get(functionID);
            if (scannerMap == null) {
                return null;
            }
            scanner = scannerMap.get(address);
        }

        if (scanner == null) {
            return null;
        }

        // This scanner is returned.
        scanner.cancelRelease();

        return scanner;
    }
}
