/*
 * Static logging entry points that take a tag, a message and an optional throwable, plus a debug
 * switch. Every method body here is empty, so calls return at once and produce no output.
 */
package com.ant.mobile.aspect.runtime.manager.log;

public class AspectLogPrinter {

    private static final String TAG = "AntMobileAspectRuntime";

    public static void setDebugMode(boolean debugMode) {
    }

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable tr) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }

    public static void e(String tag, Throwable tr) {
    }

}
