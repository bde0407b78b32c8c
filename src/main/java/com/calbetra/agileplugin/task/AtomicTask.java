package com.calbetra.agileplugin.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs plugin tasks one after another on a single background thread. */
public class AtomicTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AgilePluginTask");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
