/*
 * Holds pending trackers in one shared priority queue that TrackerDispatcher threads drain, or
 * runs them inline on Android 4.4 when a gray-scale switch asks for it. The constructor fixes the
 * thread count, start launches that many dispatchers over the queue, and add either enqueues a
 * tracker or commits it. Call start after construction; otherwise no thread ever takes the queued
 * trackers.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor;

import android.os.Build;

import com.alipay.mobile.common.logging.util.config.GrayScaleUtils;
import com.beldanex.fans.foundation.logger.track.spm.SpmLogCator;
import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.BaseTracker;

import java.util.concurrent.PriorityBlockingQueue;

public class TrackerQueue {
    /**
     * Number of dispatcher threads to start.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 5;
    /**
     * The queue of request to send.
     */
    private final PriorityBlockingQueue<BaseTracker> mWaitingRequests =
            new PriorityBlockingQueue<BaseTracker>();
    /**
     * The dispatchers.
     */
    private TrackerDispatcher[] mDispatchers;

    /**
     * 是否运行在Android 4.4（API 19）系统上。
     */
    private boolean isApi19;
    /**
     * 是否禁止在API 19上启用线程队列的开关控制，默认是true，禁止。
     */
    private boolean disableDispatcher19;

    public TrackerQueue(int POOL_SIZE) {
        // Sizes of zero or less fall back to 5, so new TrackerQueue(0) gets five dispatchers.
        if (POOL_SIZE <= 0) {
            POOL_SIZE = DEFAULT_THREAD_POOL_SIZE;

        }
        isApi19 = (Build.VERSION.SDK_INT == 19);
        if (isApi19) {
            try {
                // If the switch lookup throws, the flag keeps its field default of false and
                // dispatchers are still used.
                disableDispatcher19 = GrayScaleUtils.getGrayScaleSwitch("spmDisableDispatcher", true);
            } catch (Exception e) {
                // ignore
            }
            if (disableDispatcher19) {
                // With zero dispatchers, start launches none and add commits each tracker on the
                // caller's thread.
                POOL_SIZE = 0; //不开启线程队列，在调用者当前线程直接执行。
            }
        }

        mDispatchers = new TrackerDispatcher[POOL_SIZE];
    }

    public TrackerQueue() {
        this(DEFAULT_THREAD_POOL_SIZE);
    }

    public void start() {
        // Quitting any earlier dispatchers first means a second call to start does not leave the
        // old threads running.
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            TrackerDispatcher room = new TrackerDispatcher(mWaitingRequests);
            mDispatchers[i] = room;
            room.start();
        }
    }

    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].quit();
            }
        }
    }

    public BaseTracker add(BaseTracker tracker) {
        if (isApi19 && disableDispatcher19) {
            try {
                tracker.commit();
            } catch (Exception e) {
                SpmLogCator.error("TrackerQueue", e);
            }
        } else {
            mWaitingRequests.add(tracker);
        }
        return tracker;
    }
}
