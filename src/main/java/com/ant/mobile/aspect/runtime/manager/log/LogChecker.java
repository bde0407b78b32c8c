/*
 * Rules that decide whether a call is logged and when buffered logs are flushed. sampleCheck
 * stops a proxy once it has been logged totalNumReport times (when that cap is set) and
 * otherwise samples by rate; timeStampCheck says a proxy's timeReport seconds have passed since
 * its last flush (its first call only starts the clock).
 */
package com.ant.mobile.aspect.runtime.manager.log;

import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.util.SampleUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class LogChecker {
    public static boolean sampleCheck(LoggerManager loggerManager, LogSampleConfig config, String name) {
        if (config == null) {
            return false;
        }
        if (!SampleUtil.check(config.sample)) {
            return false;
        }
        if (config.totalNumReport > 0 && name != null) {
            AtomicInteger count = loggerManager.totalNumTable.get(name);
            if (count == null) {
                loggerManager.totalNumTable.putIfAbsent(name, new AtomicInteger());
                count = loggerManager.totalNumTable.get(name);
            }
            if (count.incrementAndGet() > config.totalNumReport) {
                return false;
            }
        }
        return true;
    }

    public static boolean timeStampCheck(LoggerManager loggerManager, LogSampleConfig config, String name) {
        long now = System.currentTimeMillis();
        Long last = loggerManager.timestampTable.putIfAbsent(name, now);
        if (last == null) {
            return false;
        }
        if (now - last >= config.timeReport * 1000L) {
            loggerManager.timestampTable.put(name, now);
            return true;
        }
        return false;
    }
}
