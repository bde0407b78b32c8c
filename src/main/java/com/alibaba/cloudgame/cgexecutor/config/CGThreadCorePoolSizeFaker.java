/*
 * Maps a thread name to a core pool size using substring rules. The value of the first map key
 * found inside the name is returned, and -1 means no rule matched.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.HashMap;
import java.util.Map;

public class CGThreadCorePoolSizeFaker implements ExecutorUtils.ThreadCorePoolSizeFaker {

    private final Map<String, Integer> mWhiteList = new HashMap<>();

    @Override
    public int getCorePoolSize(String threadName) {
        int ret = -1;
        // HashMap order is unspecified, so when several keys match, which one wins is not fixed.
        // For example, {"Render"=4} gives 4 for "GameRender-1".
        for (Map.Entry<String, Integer> item : mWhiteList.entrySet()) {
            if (threadName.contains(item.getKey())) {
                ret = item.getValue();
                break;
            }
        }

        if (CGThreadContext.sDebug) {
            new StringBuilder()
                    .append("CorePoolSize").append(" ")
                    .append("theadName=").append(threadName).append(" ")
                    .append("CorePoolSize=").append(ret);
        }
        return ret;
    }

    public void puts(Map<String, Integer> whites) {
        mWhiteList.putAll(whites);
    }
}
