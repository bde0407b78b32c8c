// Stand-in for the mPaaS (Quinox) background executor: runs named jobs on a shared pool of
// background threads.
package com.alipay.mobile.quinox.asynctask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskExecutor {
    private static final AsyncTaskExecutor INSTANCE = new AsyncTaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "quinox-async");
        t.setDaemon(true);
        return t;
    });

    public static AsyncTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable, String name) {
        pool.execute(runnable);
    }
}
