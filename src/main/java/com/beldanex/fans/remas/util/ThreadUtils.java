package com.beldanex.fans.remas.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools and the main-thread handler shared by remas and its callers. Pools are created
 * once and kept: the shared executor for small jobs, an IO pool, a single background thread for
 * long housekeeping passes, fixed pools by size, and a cached pool for SimpleTasks.
 */
public final class ThreadUtils {
    private static final String TAG = "ThreadUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shared executor for short jobs (cache removals, clearing, persisting task state).
     */
    public static final ExecutorService executor = newPool("remas-exec", 4);

    private static final ExecutorService IO_POOL = newPool("remas-io", 8);

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(factory("remas-bg"));

    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool(factory("remas-cached"));

    private static final Map<Integer, ExecutorService> FIXED_POOLS = new ConcurrentHashMap<>();

    private ThreadUtils() {
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    private static ExecutorService newPool(String name, int max) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(max, max, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory(name));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static ExecutorService ioExecutor() {
        return IO_POOL;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static synchronized ExecutorService getFixedPool(int size) {
        ExecutorService pool = FIXED_POOLS.get(size);
        if (pool == null) {
            pool = Executors.newFixedThreadPool(size, factory("remas-fixed" + size));
            FIXED_POOLS.put(size, pool);
        }
        return pool;
    }

    /**
     * Runs doInBackground on the cached pool and hands its result (or failure) to the task on the
     * main thread.
     */
    public static <T> void executeByCached(final SimpleTask<T> task) {
        CACHED_POOL.execute(() -> {
            try {
                final T result = task.doInBackground();
                MAIN_HANDLER.post(() -> task.onSuccess(result));
            } catch (final Throwable t) {
                MAIN_HANDLER.post(() -> task.onFail(t));
            }
        });
    }

    private static Handler workHandler;

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** A handler on a background thread, for callbacks that must not run on the main thread. */
    public static synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("remas-work");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    public static Handler getHandler() {
        return MAIN_HANDLER;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Fails with IllegalStateException, naming the caller, when called off the main thread.
     */
    public static void checkMainThread(String name) {
        if (!isMainThread()) {
            throw new IllegalStateException(name + " must be called on the main thread");
        }
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Notes a call that is meant for the main thread when it arrives on another one.
     */
    public static void trace(String name) {
        if (!isMainThread()) {
            Log.w(TAG, name + " called off the main thread: " + Thread.currentThread().getName());
        }
    }

    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
            Log.e(TAG, "SimpleTask failed", t);
        }
    }
}
