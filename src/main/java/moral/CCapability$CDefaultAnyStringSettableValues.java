/*
 * Settable values under the given name that accept every string, including an empty or multi-line
 * one.
 */
package moral;

final class CCapability$CDefaultAnyStringSettableValues extends CSettableValues {

    CCapability$CDefaultAnyStringSettableValues(String name) {
        super(name);
    }

    @Override
    public boolean isSettable(String value) {
        return true;
    }
}
