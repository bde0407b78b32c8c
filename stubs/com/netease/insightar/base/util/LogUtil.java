// Stand-in for the InsightAR SDK's short-named logger (d/i/w/e); goes through Logger2's level.
package com.netease.insightar.base.util;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    public static void setDebugEnabled(boolean enabled) {
        Logger2.setDebugEnabled(enabled);
    }

    public static void setLogLevel(int level) {
        Logger2.setLevel(level);
    }
}
