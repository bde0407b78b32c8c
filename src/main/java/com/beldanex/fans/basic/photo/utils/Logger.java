/*
 * Static facade whose methods forward to the trace logger from LoggerFactory with the given tag,
 * message and throwable unchanged, so callers need no logger instance.
 */
package com.beldanex.fans.basic.photo.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class Logger {

    public static void verbose(String tag, String paramString) {
        LoggerFactory.getTraceLogger().verbose(tag, paramString);
    }

    public static void debug(String tag, String paramString) {
        LoggerFactory.getTraceLogger().debug(tag, paramString);
    }

    public static void info(String tag, String paramString) {
        LoggerFactory.getTraceLogger().info(tag, paramString);
    }

    public static void warn(String tag, String paramString) {
        LoggerFactory.getTraceLogger().warn(tag, paramString);
    }

    public static void warn(String tag, Throwable tr) {
        LoggerFactory.getTraceLogger().warn(tag, tr);
    }

    public static void warn(String tag, String paramString, Throwable tr) {
        LoggerFactory.getTraceLogger().warn(tag, paramString, tr);
    }

    public static void error(String tag, String paramString) {
        LoggerFactory.getTraceLogger().error(tag, paramString);
    }

    public static void error(String tag, Throwable tr) {
        LoggerFactory.getTraceLogger().error(tag, tr);
    }

    public static void error(String tag, String paramString, Throwable tr) {
        LoggerFactory.getTraceLogger().error(tag, paramString, tr);
    }

    public static void print(String tag, String paramString) {
        LoggerFactory.getTraceLogger().print(tag, paramString);
    }

    public static void print(String tag, Throwable tr) {
        LoggerFactory.getTraceLogger().print(tag, tr);
    }

    /**
     * Reports an ImageComposite event under id UC-MM-C502: the operation type and the two sizes go
     * in as string fields, then each of the eight int arguments is added as an extra parameter
     * under its own name before the item logs itself.
     */
    public static void UC_MM_C502(int operType, long snapSize, long fileSize, int x, int y, int wh, int ht,int mw,int mh, int cw, int ch) {
        // Every value is converted with String.valueOf, so numbers are logged as decimal text.
        LogItem event = new LogItem("UC-MM-C502", "event", "ImageComposite", String.valueOf(operType), String.valueOf(snapSize), String.valueOf(fileSize));
        event.addExtParam("x", String.valueOf(x));
        event.addExtParam("y", String.valueOf(y));
        event.addExtParam("wh", String.valueOf(wh));
        event.addExtParam("ht", String.valueOf(ht));
        event.addExtParam("mw", String.valueOf(mw));
        event.addExtParam("mh", String.valueOf(mh));
        event.addExtParam("cw", String.valueOf(cw));
        event.addExtParam("ch", String.valueOf(ch));
        event.log(event);
    }

}
