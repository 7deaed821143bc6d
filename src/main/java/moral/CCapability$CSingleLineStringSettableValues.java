/*
 * Settable values that reject empty and multi-line strings, logging under the values' name which
 * rule failed.
 */
package moral;

class CCapability$CSingleLineStringSettableValues extends CSettableValues {

    CCapability$CSingleLineStringSettableValues(String name) {
        super(name);
    }

    @Override
    public boolean isSettable(String value) {
        if (value.isEmpty()) {
            CLog.e(name() + " is empty");
            return false;
        } else if (value.contains("\n")) {
            CLog.e(name() + " is multi line");
            return false;
        } else {
            return true;
        }
    }
}
