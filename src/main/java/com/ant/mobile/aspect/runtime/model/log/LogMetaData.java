/*
 * Abstract base for every log record: shared routing fields, a log type copied from the subclass's
 * getType in the constructor, and a timestamp that falls back to the current clock while unset.
 */
package com.ant.mobile.aspect.runtime.model.log;

import androidx.annotation.Nullable;

public abstract class LogMetaData {
    public String configVersion;//策略版本

    public String  app;//domain
    public String proxyName;//代理名
    @Nullable
    public String  umid;
    public String logType;//日志类型
    public String count;//聚合数量

    public long timestamp; // 日志产生时间戳
    public long firstTimestamp;

    public abstract String hash();

    public abstract String getType();

    /**
     * Zero means unset, so the current time is returned; the field itself stays zero.
     */
    public long getTimestamp() {
        if (timestamp != 0) {
            return timestamp;
        }
        return System.currentTimeMillis();
    }

    public LogMetaData() {
        // getType runs before subclass fields are initialized, so it must return a constant, as
        // every subclass here does.
        logType = getType();
    }
}
