// Stand-in for the InsightAR SDK's logger: writes to android.util.Log when debug logging is on or the level allows.
package com.netease.insightar.base.util;

import android.util.Log;

public final class Logger2 {
    private static boolean debugEnabled;
    private static int level = Log.INFO;

    private Logger2() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    private static boolean loggable(int priority) {
        return debugEnabled || priority >= level;
    }

    public static void debug(String tag, String msg) {
        if (loggable(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (loggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (loggable(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (loggable(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }
}
