/*
 * Runs background tasks on one lazily built, process-wide pool of named, lowest-priority threads.
 * getInstance hands out a single service object, and its submit builds the pool on first use and
 * queues tasks on it.
 */
package com.alibaba.cloudgame.service;

import com.alibaba.cloudgame.cgexecutor.threadpool.CGThread;
import com.alibaba.cloudgame.cgexecutor.threadpool.CGThreadPoolExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CGTaskExecutorsService {
    private static final String TAG = "CGTaskExecutorsService";
    static final int DEFAULT_CORE_POOL_SIZE = 2;
    static final int MAXIMUM_POOL_SIZE = 5;
    static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * 1 equals Thread.MIN_PRIORITY.
     */
    static final int DEFAULT_PRIORITY = 1;
    static volatile ThreadPoolExecutor sThreadPoolExecutor;
    /**
     * Under standard ThreadPoolExecutor rules, the pool grows past its 2 core threads toward 5
     * only once these 128 slots are full.
     */
    static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<>(128);

    /**
     * The synchronized method and the volatile field together ensure that only one pool is built
     * when the first calls to submit come from several threads at once.
     */
    private static synchronized ExecutorService getDefaultThreadPoolExecutor() {
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = new CGThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, POOL_WORK_QUEUE,
                    new SendThreadFactory(DEFAULT_PRIORITY));
            // Core threads also exit after 30 idle seconds, so an idle pool holds no threads.
            sThreadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        return sThreadPoolExecutor;
    }

    /**
     * Any exception from submit, rejection included, is printed and swallowed, so the caller gets
     * no signal that the task did not run.
     */
    public final void submit(Runnable runnable) {
        try {
            getDefaultThreadPoolExecutor().submit(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SendThreadFactory implements ThreadFactory {
        private final AtomicInteger INTEGER = new AtomicInteger(1);
        int priority;

        public SendThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, so this factory names its threads "CGTaskExecutors #1",
            // "#2", and so on.
            int number = INTEGER.getAndIncrement();
            Thread thread = new CGThread(r, "CGTaskExecutors #" + number);
            thread.setPriority(priority);
            return thread;
        }
    }

    private CGTaskExecutorsService() {
    }

    public static CGTaskExecutorsService getInstance() {
        return SingleHolder.INSTANCE;
    }

    public static class SingleHolder {
        static CGTaskExecutorsService INSTANCE = new CGTaskExecutorsService();

        private SingleHolder() {
        }
    }
}
