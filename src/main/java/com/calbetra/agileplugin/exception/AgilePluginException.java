package com.calbetra.agileplugin.exception;

/** An install step's failure with the step's error id (-100 apk, -101 so, -102 dex, -103 context, -104 package, -105 application, -107 loaded apk, -1000 other). */
public class AgilePluginException extends Exception {
    public final int exceptionId;

    public AgilePluginException(int exceptionId, Throwable cause) {
        super(cause);
        this.exceptionId = exceptionId;
    }

    public AgilePluginException(int exceptionId, String message, Throwable cause) {
        super(message, cause);
        this.exceptionId = exceptionId;
    }
}
