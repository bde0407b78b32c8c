// Stand-in for the cloud-game SDK's executor hooks: the fakers and key creator the config installs.
package com.alibaba.cloudgame.cgexecutor.utils;

import java.util.concurrent.ThreadFactory;

public class ExecutorUtils {
    public interface ThreadFaker {
        int getFake(String threadName);
    }

    public interface HandlerThreadFaker {
        int getFake(String threadName);
    }

    public interface ThreadKeepAliveTimeFaker {
        long getKeepAliveTime(String threadName);
    }

    public interface ThreadCorePoolSizeFaker {
        int getCorePoolSize(String threadName);
    }

    public interface ThreadKeyCreator {
        String threadDefaultKey();

        String threadKeyByFactory(ThreadFactory threadFactory);
    }

    public static ThreadKeyCreator creator;
    public static ThreadFaker sThreadFaker;
    public static ThreadKeepAliveTimeFaker sThreadKeepAliveTimeFaker;
    public static ThreadCorePoolSizeFaker sThreadCorePoolSizeFaker;
    public static HandlerThreadFaker sHandlerThreadFaker;
}
