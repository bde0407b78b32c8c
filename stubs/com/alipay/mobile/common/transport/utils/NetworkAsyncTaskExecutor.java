// Stand-in for the mPaaS transport's background executor: runs network tasks now or after a delay on its own
// pool.
package com.alipay.mobile.common.transport.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class NetworkAsyncTaskExecutor {
    private static final ScheduledExecutorService EXECUTOR = new ScheduledThreadPoolExecutor(2, r -> {
        Thread thread = new Thread(r, "network-async");
        thread.setDaemon(true);
        return thread;
    });

    private NetworkAsyncTaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return EXECUTOR.schedule(task, delay, unit);
    }
}
