/*
 * Static wrappers over android.util.Log: only log() uses the fixed tag below, and every other
 * method takes the caller's tag.
 */
package logging;

import android.util.Log;

/** Log output of the agile plugin runtime; the plugin proxy activities also log warnings. */
public class Logger {
    private static final String DEFAULT_TAG = "APlugin";

    public static void log(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Makes the same error-level call as the two-argument error; the three-argument overloads also
     * log the throwable's stack trace.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }
}
