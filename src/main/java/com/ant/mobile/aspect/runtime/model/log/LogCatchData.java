/*
 * Catch-log record adding an error code and exception details; its hash concatenates error code,
 * log type and proxy name.
 */
package com.ant.mobile.aspect.runtime.model.log;

public class LogCatchData extends LogMetaData {
    public String errorCode;
    public ExceptionInfo exception;

    @Override
    public String hash() {
        return  errorCode + logType + proxyName;
    }

    @Override
    public String getType() {
        return "aspectCatchLog";
    }
}
