// Stand-in for the InsightAR SDK's background runner: runs work off the main thread on a pool.
package com.netease.insightar.base.util.thread;

import java.util.concurrent.Executor;

public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        ExecutorPools.common.execute(task);
    }

    /** @param serial true runs the task on the single file and database worker, after the ones before it */
    public static void execute(Runnable task, boolean serial) {
        (serial ? ExecutorPools.db : ExecutorPools.common).execute(task);
    }

    public static void execute(Runnable task, Executor executor) {
        executor.execute(task);
    }
}
