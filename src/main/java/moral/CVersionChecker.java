/*
 * Checks at runtime that another component meets this code's expectations. It reads that
 * component's version or destination through a static no-argument method, found by reflection on a
 * named class. A missing class aborts only when it is marked necessary. Any reflection failure,
 * null current value or mismatch throws IllegalStateException, usually after logging. Minimum
 * versions are compared numerically, one dot-separated part at a time.
 */
package moral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class CVersionChecker {
    /**
     * Private constructor, because only the static methods are used.
     */
    private CVersionChecker() {
    }

    /**
     * Compares dotted versions part by part, treating missing parts as 0, and throws if current is
     * lower than upper. For example, "1.10" against "1.9": 1 equals 1, then 10 > 9 breaks and the
     * check passes. "1.2" against "1.2.1": the third part is 0 < 1, so it throws. A non-numeric
     * part makes Integer.parseInt throw NumberFormatException.
     */
    private static void checkMinimumVersion(String current, String upper) {
        if (current == null)
            throw new IllegalStateException("Failed to get current version.");
        if (upper == null)
            throw new IllegalStateException("Failed to get minimum version.");

        String[] s_current = current.split("\\.");
        String[] s_upper = upper.split("\\.");
        for (int i = 0; i < s_current.length || i < s_upper.length; i++) {
            int n_current = 0;
            int n_upper = 0;
            if (i < s_current.length)
                n_current = Integer.parseInt(s_current[i]);
            if (i < s_upper.length)
                n_upper = Integer.parseInt(s_upper[i]);

            if (n_current > n_upper) {
                // The first higher part decides the result, so later parts are not compared.
                break;
            } else if (n_current < n_upper) {
                CLog.e("Current:" + current + " Minimum:" + upper);
                throw new IllegalStateException("Version mismatched.");
            }
        }
    }

    /**
     * Calls the class's static version() method and checks it against the given minimum. A missing
     * optional class leaves checking null, so no comparison runs. A null return from version()
     * skips the check the same way.
     */
    static void checkMinimumVersion(String class_name, String version, boolean necessary) {
        String checking = null;

        try {
            Class<?> c = Class.forName(class_name);
            Method m = c.getMethod("version");
            // Requires version() to be public, static and String-returning: invoke gets no target
            // object, and any other return type fails this cast with ClassCastException.
            checking = (String) m.invoke(null);
        } catch (ClassNotFoundException e) {
            if (necessary) {
                CLog.e("Required class " + class_name + " not found.");
                throw new IllegalStateException("Required class not found.");
            } else {
                CLog.d("Optional class " + class_name + " not found.");
            }
        } catch (NoSuchMethodException e) {
            CLog.e("Failed to get version method.");
            throw new IllegalStateException("Failed to get version method.");
        } catch (IllegalAccessException e) {
            CLog.e("Failed to get version method.");
            throw new IllegalStateException("Failed to get version method.");
        } catch (IllegalArgumentException e) {
            CLog.e("Failed to get version method.");
            throw new IllegalStateException("Failed to get version method.");
        } catch (InvocationTargetException e) {
            CLog.e("Failed to get version method.");
            throw new IllegalStateException("Failed to get version method.");
        }

        if (checking != null) {
            checkMinimumVersion(checking, version);
        }
    }

    /**
     * Uses the same reflective lookup as the version check, but reads destination() and requires
     * an exact string match with current. current is checked for null before the class is loaded.
     */
    static void checkSameDestination(String class_name, String current, boolean necessary) {
        if (current == null)
            throw new IllegalStateException("Failed to get current destination.");

        String checking = null;

        try {
            Class<?> c = Class.forName(class_name);
            Method m = c.getMethod("destination");
            checking = (String) m.invoke(null);
        } catch (ClassNotFoundException e) {
            if (necessary) {
                CLog.e("Required class " + class_name + " not found.");
                throw new IllegalStateException("Required class not found.");
            } else {
                CLog.d("Optional class " + class_name + " not found.");
            }
        } catch (NoSuchMethodException e) {
            CLog.e("Failed to get destination method.");
            throw new IllegalStateException("Failed to get destination method.");
        } catch (IllegalAccessException e) {
            CLog.e("Failed to get destination method.");
            throw new IllegalStateException("Failed to get destination method.");
        } catch (IllegalArgumentException e) {
            CLog.e("Failed to get destination method.");
            throw new IllegalStateException("Failed to get destination method.");
        } catch (InvocationTargetException e) {
            CLog.e("Failed to get destination method.");
            throw new IllegalStateException("Failed to get destination method.");
        }

        if (checking != null) {
            if (!current.equals(checking)) {
                CLog.e("Current:" + current + " Target:" + checking);
                throw new IllegalStateException("Destination mismatched.");
            }
        }
    }

    /**
     * Requires exact string equality, so "1.0" and "1.0.0" count as different, unlike in the
     * minimum check.
     */
    static void checkSameVersion(String current, String upper) {
        if (current == null)
            throw new IllegalStateException("Failed to get current version.");
        if (upper == null)
            throw new IllegalStateException("Failed to get target version.");

        if (!current.equals(upper)) {
            CLog.e("Current:" + current + " Target:" + upper);
            throw new IllegalStateException("Version mismatched.");
        }
    }
}
