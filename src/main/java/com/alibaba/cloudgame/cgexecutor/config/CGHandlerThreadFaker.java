/*
 * Decides per thread name whether a handler thread is faked: getFake returns 2 when the name
 * contains any whitelisted substring and -1 otherwise. CGThreadContext.Builder fills the whitelist
 * and installs the instance in ExecutorUtils.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.ArrayList;
import java.util.List;

public class CGHandlerThreadFaker implements ExecutorUtils.HandlerThreadFaker {
    private final List<String> mWhiteList = new ArrayList<>();

    @Override
    public int getFake(String threadName) {
        // With an empty whitelist every name gets -1.
        int ret = -1;
        for (String item : mWhiteList) {
            if(threadName.contains(item)) {
                ret = 2;
            }
        }
        if(CGThreadContext.sDebug) {
            new StringBuilder()
                    .append("CGHandlerThreadFaker").append(" ")
                    .append("threadName=").append(threadName).append(" ")
                    .append("isFake: ").append(ret);
        }
        return ret;
    }

    public void addAll(List<String> whites) {
        mWhiteList.addAll(whites);
    }
}
