// Stand-in for the mPaaS transport's log helper: writes to Android's log.
package com.alipay.mobile.common.transport.utils;

import android.util.Log;

/**
 * Passes each call to android.util.Log; String.valueOf turns a null message into "null".
 */
public class LogCatUtil {
    public static void verbose(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void warn(String tag, Throwable t) { Log.w(tag, t); }

    public static void warn(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void error(String tag, Throwable t) { Log.e(tag, "", t); }

    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
