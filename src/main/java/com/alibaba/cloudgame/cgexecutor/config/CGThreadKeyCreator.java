/*
 * Produces a thread key. With CGThreadContext.METHOD_TRACE it is the first calling class outside
 * this library, java.lang and java.util; otherwise it is the name a thread factory gives a new
 * thread.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CGThreadKeyCreator implements ExecutorUtils.ThreadKeyCreator {
    @Override
    public String threadDefaultKey() {
        if(CGThreadContext.METHOD_TRACE) {
            StackTraceElement[] es = new Exception().getStackTrace();
            String className = "";
            // Frames run from innermost outward, so the first frame not skipped is the nearest
            // outside caller. If every frame is skipped, the key is the empty string.
            for (StackTraceElement element : es) {
                String name = element.getClassName();
                if (name.startsWith("com.alibaba.cloudgame.cgexecutor")
                        || name.startsWith(this.getClass().getPackage().getName())
                        || name.startsWith("java.lang.")
                        || name.startsWith("java.util.")
                ) {
                    continue;
                }
                className = name;
                break;
            }

            if(CGThreadContext.sDebug) {
                new StringBuilder()
                        .append("threadDefaultKey: ")
                        .append("className=" + className);
            }
            return className;
        } else {
            return threadKeyByFactory(Executors.defaultThreadFactory());
        }
    }

    @Override
    public String threadKeyByFactory(ThreadFactory threadFactory) {
        // The thread is only constructed so its factory-given name can be read; it is never
        // started.
        Thread t = threadFactory.newThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        String orginName = t.getName();
        // For names containing this marker, the factory's class name is used as the key instead.
        if(orginName.contains("#com.taobao.")) {
            return threadFactory.getClass().getName();
        } else {
            return orginName;
        }
    }
}
