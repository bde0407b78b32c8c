// Stand-in for the InsightAR SDK's worker pools: one for network work, one for database and file work.
package com.netease.insightar.base.util.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorPools {
    public static final ExecutorService net = Executors.newFixedThreadPool(3);
    public static final ExecutorService db = Executors.newSingleThreadExecutor();
    static final Executor common = Executors.newCachedThreadPool();

    private ExecutorPools() {
    }
}
