// Stand-in for the cloud-game SDK's detection executor: runs tasks on one background thread.
package com.alibaba.cloudgame.service.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetectExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CGDetectExecutor");
        t.setDaemon(true);
        return t;
    });

    public static void asynExecute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
