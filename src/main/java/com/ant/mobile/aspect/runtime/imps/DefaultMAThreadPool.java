/*
 * Runs runtime tasks on one ScheduledThreadPoolExecutor with eight core threads.
 * submitResidentTask and submit both queue a task at once. submitDelay runs a task once, after the
 * given delay.
 */
package com.ant.mobile.aspect.runtime.imps;

import com.ant.mobile.aspect.runtime.interfaces.MAThreadPool;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultMAThreadPool implements MAThreadPool {
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    public static final int MAX_POOL_SIZE = 8;
    public static DefaultMAThreadPool instance;
    public DefaultMAThreadPool(){

        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(MAX_POOL_SIZE);
    }

    @Override
    public void submitResidentTask(Runnable runnable){
        // submit wraps the task in a Future that is not kept. An exception the task throws is
        // stored in that Future and not reported anywhere else.
        scheduledThreadPoolExecutor.submit(runnable);
    }

    @Override
    public void submit(Runnable runnable){
        scheduledThreadPoolExecutor.submit(runnable);
    }

    @Override
    public void submitDelay(Runnable runnable, long delay, TimeUnit timeUnit){
        scheduledThreadPoolExecutor.schedule(runnable, delay, timeUnit);
    }
}
