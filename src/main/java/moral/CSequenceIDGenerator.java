/*
 * Hands out sequence IDs from 1 up to Integer.MAX_VALUE, then starts again at 1.
 */
package moral;

class CSequenceIDGenerator {
    private static int sSequenceID = 0;

    private CSequenceIDGenerator() {
    }

    static synchronized int nextSequenceID() {
        if (sSequenceID == Integer.MAX_VALUE) {
            sSequenceID = 0;
        }
        return (++sSequenceID);
    }
}
