/*
 * Wraps a fixed-size ThreadPoolExecutor whose queue is a PriorityBlockingQueue. submit wraps each
 * Runnable in a PriorityJob with its priority and a sequence number, and the queue orders waiting
 * jobs by compareTo. Threads are daemons, named with a running count.
 */
package com.netease.ai.aifiledownloaderutils.concurrency;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fixed pool whose waiting jobs run by priority, higher first; jobs of equal priority run in the
 * order they were submitted.
 */
public class PriorityExecutorService {
    /**
     * The tie-breaker for equal priorities, since PriorityBlockingQueue keeps no order among equal
     * elements on its own.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor;

    PriorityExecutorService(int nThreads) {
        ThreadFactory factory = new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ai-file-download-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core equals maximum and the queue is unbounded. The first nThreads jobs start on new
        // threads directly, and only later jobs wait and get sorted.
        executor = new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), factory);
    }

    public void submit(Runnable task, int priority) {
        // execute queues the PriorityJob itself. The executor's submit would wrap it in a
        // FutureTask, which is not Comparable.
        executor.execute(new PriorityJob(task, priority, sequence.getAndIncrement()));
    }

    private static final class PriorityJob implements Runnable, Comparable<PriorityJob> {
        private final Runnable task;
        private final int priority;
        private final long order;

        PriorityJob(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityJob other) {
            if (priority != other.priority) {
                // Higher priority sorts first: priorities 5 and 1 give -1, so the 5 runs before
                // the 1.
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
