/*
 * Fused-log record with no fields of its own, whose hash is always null.
 */
package com.ant.mobile.aspect.runtime.model.log;

public class LogFusedData extends LogMetaData {
    @Override
    public String hash() {
        return null;
    }

    @Override
    public String getType() {
        return "aspectLogFusedLog";
    }
}
