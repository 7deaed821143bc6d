package moral;

import android.util.SparseArray;

/**
 * This class provides mapping table of a sequence ID and a listener to get its listener from a sequence ID.
 *
 * @param <T> The type of a listener.
 */
class CListenersMapping<T> {

    /** The table that holds mapping between a sequence ID and a listener. */
    private final SparseArray mMap = new SparseArray();

    /** Latest sequence ID. */
    private volatile int mSequenceId = 0;

    /**
     * Gets a listener with its sequence ID.
     *
     * @param sequenceId Sequence ID of a specified job.
     * @return The listener.
     */
    synchronized T get(final int sequenceId) {
        // An unknown or already removed ID is treated as a caller error and throws instead of
        // returning null.
        Object listener = mMap.get(sequenceId);

        if (listener == null) {
            CLog.e("Listener is null.(sequenceId=" + sequenceId + ")");
            throw new NullPointerException("Listener is null.(sequenceId=" + sequenceId + ")");
        }
        return (T) listener;
    }

    /**
     * Puts a listener to the mapping table and a sequence ID.
     *
     * @param listener The listener.
     * @return The sequence ID that corresponds the listener.
     */
    synchronized int put(final T listener) {
        // IDs start at 1 and are never reused within one mapping, so a stale ID cannot reach a
        // newer listener unless the counter wraps around.
        mMap.put(++mSequenceId, listener);

        return mSequenceId;
    }

    /**
     * Removes a listener with its sequence ID.
     *
     * @param sequenceId Sequence ID of a specified job.
     * @return The listener.
     */
    synchronized T remove(final int sequenceId) {
        // Removing an ID twice throws on the second call, the same as get.
        Object listener = mMap.get(sequenceId);

        if (listener == null) {
            CLog.e("Listener is null.(sequenceId=" + sequenceId + ")");
            throw new NullPointerException("Listener is null.(sequenceId=" + sequenceId + ")");
        }

        mMap.remove(sequenceId);
        return (T) listener;

    }

}
