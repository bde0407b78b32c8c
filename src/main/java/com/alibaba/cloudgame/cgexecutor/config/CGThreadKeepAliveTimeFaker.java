/*
 * Chooses a keep-alive time for a thread name: the value of the first map key contained in the
 * name, otherwise CGThreadContext.KEEP_ALIVE_TIME.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.HashMap;
import java.util.Map;

public class CGThreadKeepAliveTimeFaker implements ExecutorUtils.ThreadKeepAliveTimeFaker {
    private final Map<String, Long> mWhiteList = new HashMap<>();

    @Override
    public long getKeepAliveTime(String threadName) {
        // This is read at call time, so a later builder() changes the fallback. For example, with
        // {"IO"=1000}, "IO-pool-2" gets 1000 and "net-1" gets the default 3000.
        long ret = CGThreadContext.KEEP_ALIVE_TIME;
        for (Map.Entry<String, Long> item : mWhiteList.entrySet()) {
            if(threadName.contains(item.getKey())) {
                ret = item.getValue();
                break;
            }
        }
        if(CGThreadContext.sDebug) {
            new StringBuilder()
                    .append("KeepAliveTime").append(" ")
                    .append("theadName=").append(threadName).append(" ")
                    .append("KeepAliveTime=").append(ret);
        }
        return ret;
    }

    /**
     * Single-entry form of puts; an existing key is overwritten.
     */
    public void put(String key, Long value) {
        mWhiteList.put(key, value);
    }

    public void puts(Map<String, Long> whites) {
        mWhiteList.putAll(whites);
    }
}
