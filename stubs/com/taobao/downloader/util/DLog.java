// Stand-in for the Taobao downloader's log: tag, message, request seq and key/value pairs to logcat.
package com.taobao.downloader.util;

import android.util.Log;

import java.util.Arrays;

/**
 * isPrintLog is true at any level; each call logs the message, the bracketed seq and the pairs as
 * one array.
 */
public class DLog {
    public static boolean isPrintLog(int level) {
        return true;
    }

    private static String text(String msg, String seq, Object... kv) {
        return msg + " [" + seq + "] " + Arrays.toString(kv);
    }

    public static void v(String tag, String msg, String seq, Object... kv) {
        Log.v(tag, text(msg, seq, kv));
    }

    public static void d(String tag, String msg, String seq, Object... kv) {
        Log.d(tag, text(msg, seq, kv));
    }

    public static void i(String tag, String msg, String seq, Object... kv) {
        Log.i(tag, text(msg, seq, kv));
    }

    public static void w(String tag, String msg, String seq, Object... kv) {
        Log.w(tag, text(msg, seq, kv));
    }

    public static void w(String tag, String msg, String seq, Throwable e, Object... kv) {
        Log.w(tag, text(msg, seq, kv), e);
    }
}
