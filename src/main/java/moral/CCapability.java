/*
 * Base capability that keeps settable-value descriptions keyed by name. Subclasses register them
 * through the addSettableValues overloads, each of which builds a CSettableValues and stores it by
 * its name. Callers query the entries through keys, hasSettableValues and settableValues, and
 * subclasses may use the list and int helpers while building them.
 */
package moral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class CCapability implements ICapability {

    /**
     * Maps a value name to its ISettableValues; adding a second entry under an existing name
     * replaces the first.
     */
    private final Map mSettableValueMap = new HashMap();

    void addSettableValues(String key, int minimum, float step) {
        addSettableValues(new CSettableValues(key, minimum, step));
    }

    void addSettableValues(String key, int minimum, int maximum) {
        addSettableValues(new CSettableValues(key, minimum, maximum));
    }

    void addSettableValues(String key, List values) {
        addSettableValues(new CSettableValues(key, values));
    }

    void addSettableValues(String key, boolean defaultValue, boolean values) {
        addSettableValues(new CSettableValues(key, defaultValue, values));
    }

    void addSettableValues(ISettableValues values) {
        mSettableValueMap.put(values.name(), values);
    }

    @Override
    public boolean hasSettableValues(String key) {
        if (null == key) {
            CLog.e("key is null");
            throw  new NullPointerException("key is null");
        }

        return mSettableValueMap.containsKey(key);
    }

    /**
     * Starts from the first non-empty list and narrows it with retainAll by each later non-empty
     * list, skipping empty lists. Example: [A,B,C], [], [B,C,D] gives [B,C].
     */
    List interSection(List lists) {
        List filtered = new ArrayList();

        for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
            List values = (List)iterator.next();
            if (values.isEmpty()) {
                continue;
            }

            if (filtered.isEmpty()) {
                filtered.addAll(values);
            } else {
                filtered.retainAll(values);
            }
        }

        return filtered;
    }

    @Override
    public Iterator keys() {
        return mSettableValueMap.keySet().iterator();
    }

    /**
     * Negative entries are ignored; returns -1 if the array is empty or has no non-negative value.
     * Example: {3,-2,7} gives 7.
     */
    int maximumInt(int[] values) {
        int max = -1;

        for (int value : values) {
            if ((0 <= value) && (max < value)) {
                max = value;
            }
        }

        return max;
    }

    /**
     * -1 marks that nothing has been found yet, so the first non-negative value is taken and then
     * only smaller ones. Example: {-1,5,2} gives 2, and all-negative input gives -1.
     */
    int minimumInt(int[] values) {
        int min = -1;

        for (int value : values) {
            if ((0 <= value)
                    && (0 > min || min > value)) {
                min = value;
            }
        }

        return min;
    }

    void removeSettableValues(String name) {
        mSettableValueMap.remove(name);
    }

    @Override
    public ISettableValues settableValues(String key) {
        if (null == key) {
            CLog.e("key is null");
            throw  new NullPointerException("key is null");
        }

        if (!hasSettableValues(key)) {
            return null;
        }

        return (ISettableValues)mSettableValueMap.get(key);
    }
}
