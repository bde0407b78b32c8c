/*
 * Builds the downloader's fixed-size priority pools. nThreads sets both the core and maximum
 * thread count.
 */
package com.netease.ai.aifiledownloaderutils.concurrency;

/**
 * Factory for the downloader's executors.
 */
public final class Executors {
    private Executors() {
    }

    public static PriorityExecutorService newPriorityFixedThreadPool(int nThreads) {
        return new PriorityExecutorService(nThreads);
    }
}
