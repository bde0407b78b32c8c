// Stand-in for the xmedia SDK's logger: static tagged logging (D/I/W/P/E) and tagged instances
// (getLogger) with d/i/w/e, written to android.util.Log.
package com.alipay.xmedia.common.biz.log;

import android.util.Log;

public class Logger {
    private final String mTag;
    private int mLogLevel;
    private String mLogModule = "";

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public Logger setLogLevel(int level) {
        mLogLevel = level;
        return this;
    }

    public Logger setLogModule(String module) {
        mLogModule = module == null ? "" : module;
        return this;
    }

    private String tag() {
        return mLogModule.isEmpty() ? mTag : mLogModule + "." + mTag;
    }

    public void d(String msg, Object... args) {
        D(tag(), msg, args);
    }

    public void i(String msg, Object... args) {
        I(tag(), msg, args);
    }

    public void w(String msg, Object... args) {
        W(tag(), msg, args);
    }

    public void e(String msg, Object... args) {
        E(tag(), msg, args);
    }

    public void e(Throwable t, String msg, Object... args) {
        E(tag(), t, msg, args);
    }

    public static void D(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args), throwableOf(args));
    }

    public static void I(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwableOf(args));
    }

    /** Logs a caught problem the caller goes on from (as W). */
    public static void P(String tag, String msg, Object... args) {
        W(tag, msg, args);
    }

    public static void W(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), throwableOf(args));
    }

    public static void E(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwableOf(args));
    }

    public static void E(String tag, Throwable t, String msg, Object... args) {
        Log.e(tag, format(msg, args), t);
    }

    // Arguments other than a trailing Throwable are appended to the message.
    private static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (args != null) {
            for (Object arg : args) {
                if (!(arg instanceof Throwable)) {
                    sb.append(' ').append(arg);
                }
            }
        }
        return sb.toString();
    }

    private static Throwable throwableOf(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
