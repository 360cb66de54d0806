/*
 * Wraps android.util.Log so every level passes through one static switch, which is on by default.
 * Turning it off with setEnableLog silences all six methods process-wide until it is turned back
 * on.
 */
package it.taldalor.utility;

import android.util.Log;

public class DSLog {
    private static boolean LOG_ENABLED = true;

    public static boolean isLogEnabled() {
        return LOG_ENABLED;
    }

    public static void setEnableLog(boolean enabled) {
        LOG_ENABLED = enabled;
    }


    public static void d(String tag, String message) {
        // Each method reads the flag at call time, so a change takes effect on the very next call.
        if (LOG_ENABLED)
            Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (LOG_ENABLED)
            Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        if (LOG_ENABLED)
            Log.w(tag, message);
    }

    public static void i(String tag, String message) {
        if (LOG_ENABLED)
            Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        if (LOG_ENABLED)
            Log.v(tag, message);
    }

    public static void wtf(String tag, String message) {
        if (LOG_ENABLED)
            Log.wtf(tag, message);
    }
}
