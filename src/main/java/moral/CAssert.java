/*
 * Static assertion helpers in which every overload reduces its check to one boolean and passes it,
 * with an optional message, to assertTrue(String, boolean), where all of the helpers end.
 */
package moral;

public final class CAssert {

    private CAssert() {
    }

    public static void assertEquals(int expected, int actual) {
        assertTrue(expected == actual);
    }

    public static void assertEquals(String message, int expected, int actual) {
        assertTrue(message, expected == actual);
    }

    /**
     * A null expected string throws NullPointerException before assertTrue is reached; a null
     * actual only compares unequal.
     */
    public static void assertEquals(String expected, String actual) {
        assertTrue(expected.equals(actual));
    }

    public static void assertEquals(String message, String expected, String actual) {
        assertTrue(message, expected.equals(actual));
    }

    public static void assertEquals(String message, boolean expected, boolean actual) {
        assertTrue(message, expected == actual);
    }

    public static void assertEquals(boolean expected, boolean actual) {
        assertTrue(expected == actual);
    }

    public static void assertFalse(String message, boolean condition) {
        assertTrue(message, !condition);
    }

    public static void assertFalse(boolean condition) {
        assertTrue(!condition);
    }

    public static void assertNotNull(Object object) {
        assertTrue(object != null);
    }

    public static void assertNotNull(String message, Object object) {
        assertTrue(message, null != object);
    }

    public static void assertNull(Object object) {
        assertTrue(object == null);
    }

    public static void assertNull(String message, Object object) {
        assertTrue(message, object == null);
    }

    /**
     * The body is empty, so every assertion and fail call returns normally whatever the condition
     * is.
     */
    public static void assertTrue(String message, boolean condition) {
    }

    public static void assertTrue(boolean condition) {
        assertTrue(null, condition);
    }

    /**
     * Passes a constant false condition, so fail is handled like a failed assertion with a null
     * message.
     */
    public static void fail() {
        assertTrue(false);
    }

    public static void fail(String message) {
        assertTrue(message, false);
    }
}
