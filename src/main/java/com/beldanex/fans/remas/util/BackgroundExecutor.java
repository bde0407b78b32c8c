package com.beldanex.fans.remas.util;

import java.util.concurrent.ExecutorService;

/**
 * Runs work off the calling thread on remas' single background thread, so scheduling passes
 * (pre-download queue, cache watcher) never overlap.
 */
public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    public static ExecutorService getInstance() {
        return ThreadUtils.backgroundExecutor();
    }

    public static void execute(Runnable runnable) {
        ThreadUtils.backgroundExecutor().execute(runnable);
    }

    public static void post(Runnable runnable) {
        execute(runnable);
    }
}
