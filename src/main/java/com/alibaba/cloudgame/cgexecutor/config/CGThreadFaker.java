/*
 * Decides per thread name whether a pooled thread is faked. The default is 2, and the result is -1
 * when the name contains any blacklisted substring, the reverse of CGHandlerThreadFaker's
 * whitelist.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.ArrayList;
import java.util.List;

public class CGThreadFaker implements ExecutorUtils.ThreadFaker {

    private final List<String> mBlackList = new ArrayList<>();

    @Override
    public int getFake(String threadName) {
        int ret = 2;
        // No break is needed, because any single match sets -1 and later items cannot undo it.
        for (String item : mBlackList) {
            if(threadName.contains(item)) {
                ret = -1;
            }
        }
        if(CGThreadContext.sDebug) {
            new StringBuilder()
                    .append("CGThreadFaker").append(" ")
                    .append("threadName=").append(threadName).append(" ")
                    .append("isFake: ").append(ret);
        }
        return ret;
    }

    public void addAll(List<String> blacks) {
        mBlackList.addAll(blacks);
    }
}
