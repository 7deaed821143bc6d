/*
 * Gates android.util.Log calls behind static switches that all start off, so nothing is logged
 * until init turns them on. init reads the switches from a preference file owned by a separate
 * control package; if that package is absent, the switches keep their current values. Each gated
 * wrapper returns Log's result when enabled and 0 when suppressed. getStackTraceString and
 * isLoggable pass straight through regardless of the switches.
 */
package com.obvovan.mfc.brprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Logger.class
 *
 * <br />
 * Log output in this application class.
 *
 */
public final class Logger {

    // ------------------------------------------
    // Static field
    // ------------------------------------------
    
    /**
     * Log output switch.(normal)
     */
    public static boolean LOGON = false;
    /**
     * Log output switch.(error)
     */
    public static boolean LOGON_E = false;
    
    /**
     * Log output switch.(IMAP)
     */
    public static boolean LOGON_IMAP = false;

    // ------------------------------------------
    // Wrappers around android.util.Log
    // ------------------------------------------

    public static int d(String tag, String msg) {
        // Suppressed calls skip Log entirely and return 0 in place of Log's written byte count.
        if (LOGON) {
            return Log.d(tag, msg);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (LOGON) {
            return Log.d(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * This two-argument error wrapper is the only one checked against LOGON_E; every other gated
     * wrapper, including the error overload that takes a Throwable, checks LOGON.
     */
    public static int e(String tag, String msg) {
        if (LOGON_E) {
            return Log.e(tag, msg);
        } else {
            return 0;
        }
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (LOGON) {
            return Log.e(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static int i(String tag, String msg) {
        if (LOGON) {
            return Log.i(tag, msg);
        } else {
            return 0;
        }
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (LOGON) {
            return Log.i(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * Reports Log's own per-tag level setting and ignores LOGON, so it can return true while the
     * wrappers above stay silent.
     */
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static int v(String tag, String msg) {
        if (LOGON) {
            return Log.v(tag, msg);
        } else {
            return 0;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (LOGON) {
            return Log.v(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg) {
        if (LOGON) {
            return Log.w(tag, msg);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (LOGON) {
            return Log.w(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int w(String tag, Throwable tr) {
        if (LOGON) {
            return Log.w(tag, tr);
        } else {
            return 0;
        }
    }

    // ------------------------------------------
    // Original Logger method
    // ------------------------------------------

    /**
     * 
     * <br />
     * Read the setting values of {@link #LOGON}, {@link #LOGON_E} and {@link #LOGON_IMAP}.
     * 
     * @param context
     */
    public static void init(Context context) {
        // createPackageContext throws NameNotFoundException when the control package is not
        // installed; the catch then leaves all three switches untouched, so earlier values or the
        // false defaults remain.
        try {
            Context other;
            other = context.createPackageContext(LOG_CONTROL_PACKAGE,
                    Context.CONTEXT_RESTRICTED);
            SharedPreferences pref = other.getSharedPreferences(
                    LOG_CONTROL_PREFNAME,
                    Context.MODE_PRIVATE);
            // Missing keys default to false, and reaching the file overwrites every switch, so
            // calling init again can turn logging back off.
            LOGON = pref.getBoolean(LOG_CONTROL_PREFKEY, false);
            LOGON_E = pref.getBoolean(LOG_CONTROL_PREFKEY_E, false);
            LOGON_IMAP = pref.getBoolean(LOG_CONTROL_PREFKEY_IMAP, false);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing.
        }
    }

    // ------------------------------------------
    // Original Logger field
    // ------------------------------------------

    private static final String LOG_CONTROL_PACKAGE = "com.example.logcontrol.logon";

    /**
     * Preference file read from the control package; the three keys below feed LOGON, LOGON_E and
     * LOGON_IMAP in that order.
     */
    private static final String LOG_CONTROL_PREFNAME = "debug";

    private static final String LOG_CONTROL_PREFKEY = "log";

    private static final String LOG_CONTROL_PREFKEY_E = "log.e";

    private static final String LOG_CONTROL_PREFKEY_IMAP = "log.imap";
}
