package moral;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@code CLog} is a class to put out the log of this library.
 * <p>
 * For details, refer to {@code CLog.writeDebugLog()}.
 * </p>
 */
public final class CLog {

    /** The tag name of the log to use in this library. */
    public static final String TAG = "MORAL";

    /** The table that stored the class that does not include in the tracelog. */
    private static final List NO_TRACE_CLASSES = new CopyOnWriteArrayList();

    static {
        // Classes in this list are skipped when finding the caller to report in a trace log.
        NO_TRACE_CLASSES.add(CLog.class);
        NO_TRACE_CLASSES.add(Thread.class);

        // the class may be missing on some runtimes, so failures are ignored.
        try {
            // Any Throwable is ignored here so that a missing class cannot stop CLog from loading.
            NO_TRACE_CLASSES.add(Class.forName("dalvik.system.VMStack"));
        } catch (Throwable throwable) {
        }
    }

    /**
     * {@code CLog} cannot be created because it is a util class.
     */
    private CLog() {
        // Private so the class cannot be instantiated; it only has static members.
        super();
    }

    /**
     * Outputs a tracelog.
     *
     * @param priority    The priority of the log.
     * @param message     The messages to be in output to the tracelog.
     * @param level       The level value.
     * @param customClass The custom class name.
     */
    private static void writeDebugLog(final int priority, final String message, final int level, final String customClass) {
    }

    /**
     * Outputs a tracelog.
     *
     * @param priority The priority of the log.
     * @param message  The messages to be in output to the tracelog.
     * @param bool   flag if the stacktrace is output.
     * @param caughtException The caught exception.
     */
    private static void writeDebugLog(final int priority, final String message, final boolean bool, final Throwable caughtException) {
    }

    /**
     * This method is for internal use only.<br/>
     * Puts out the log of assert level.<br/>
     *
     * @param message The message to write.<br/>
     */
    static void a(final String message) {
        // The log methods differ only in the android.util.Log priority and the trace flag they
        // pass.
        writeDebugLog(android.util.Log.ASSERT, message, false, null);
    }

    /**
     * Puts out the log of assert level.<br/>
     *
     * @param message The message to write.<br/>
     * @param throwable The throwable to write.<br/>
     */
    static void a(final String message, final Throwable throwable) {
        // Overloads that take a Throwable always ask for a stack trace.
        writeDebugLog(android.util.Log.ASSERT, message, true, throwable);
    }

    /**
     * This method is for internal use only.<br/>
     * Puts out the log of assert level.<br/>
     *
     * @param message The message to write.<br/>
     * @param trace   If this item is true, the stacktrace is output.
     */
    static void a(final String message, final boolean trace) {
        // The stack trace is written only when trace is true.
        writeDebugLog(android.util.Log.ASSERT, message, trace, null);
    }


    /**
     *  This method is for internal use only.<br/>
     *  Develop trace to output the log of debug level.
     *
     *<br/>  @param  message The message to write.<br/>
     */
    public static void d(final String message)
    {
        writeDebugLog(android.util.Log.DEBUG, message, false, null);
    }

    /**
     *  This method is for internal use only.<br/>
     *  Develop trace to output the log of error level.
     *
     *<br/>  @param  message The message to write.<br/>
     */
    public static void e(final String message)
    {
        writeDebugLog(android.util.Log.ERROR, message, false, null);
    }

    /**
     *  Outputs the log of error level.<br/>
     *
     * @param message The message to write.<br/>
     * @param throwable The throwable to write.<br/>
     */
    static void e(final String message, final Throwable throwable) {
        // Always asks for a stack trace of the given throwable.
        writeDebugLog(android.util.Log.ERROR, message, true, throwable);
    }

    /**
     * Puts out the log of error level.<br/>
     *
     * @param message The message to write.<br/>
     * @param trace If this item is true, the stacktrace is output.<br/>
     */
    public static void e(final String message, final boolean trace) {
        // No throwable is passed, so any trace printed is that of the caller.
        writeDebugLog(android.util.Log.ERROR, message, trace, null);
    }

    /**
     *  This method is for internal use only.<br/>
     *  Develop trace to output the log of info level.
     *
     *<br/>  @param  message The message to write.
     */
    public static void i(final String message)
    {
        writeDebugLog(android.util.Log.INFO, message, false, null);
    }

    /**
     *  This method is for internal use only.<br/>
     *  Develop trace to output the log of verbose level.
     *
     *<br/>  @param  message The message to write.<br/>
     */
    public static void v(final String message)
    {
        writeDebugLog(android.util.Log.VERBOSE, message, false, null);
    }

    /**
     *  This method is for internal use only.<br/>
     *  Develop trace to output the log of warning level.
     *
     *<br/>  @param  message The message to write.
     */
    public static void w(final String message)
    {
        writeDebugLog(android.util.Log.WARN, message, false, null );
    }

    /**
     * Outputs the log of warning level.<br/>
     *
     * @param message The message to write.<br/>
     * @param throwable The throwable to write.<br/>
     */
    static void w(final String message, final Throwable throwable) {
        // Always asks for a stack trace of the given throwable.
        writeDebugLog(android.util.Log.WARN, message, true, throwable);
    }

}
