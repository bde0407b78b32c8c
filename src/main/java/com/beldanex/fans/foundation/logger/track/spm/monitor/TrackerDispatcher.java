package com.beldanex.fans.foundation.logger.track.spm.monitor;

import com.beldanex.fans.foundation.logger.track.spm.SpmLogCator;
import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.BaseTracker;

import java.util.concurrent.BlockingQueue;

/**
 * Worker thread that takes trackers off a shared blocking queue and commits them one at a time
 * until told to quit.
 */
public class TrackerDispatcher extends Thread {

    private final String TAG = TrackerDispatcher.class.getSimpleName();
    /**
     * The queue of upload requests to run.
     */
    private final BlockingQueue<BaseTracker> mQueue;

    /**
     * Used for telling us to die.
     */
    private volatile boolean mQuit = false;

    public TrackerDispatcher(BlockingQueue<BaseTracker> queue) {
        mQueue = queue;
    }

    /**
     * The flag is set before the interrupt so a thread woken from take() sees it and exits instead
     * of waiting again.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        SpmLogCator.debug(TAG, "run");
        while (true) {
            BaseTracker request = null;
            // An interrupt without the quit flag is ignored and the loop goes back to waiting.
            try {
                // Take a request from the queue.
                request = mQueue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                continue;
            }
            // Any exception from a tracker is logged and swallowed so one failing tracker does not
            // end the thread.
            try {
                SpmLogCator.debug(TAG, "run request:" + request);
                request.commit();
            } catch (Exception e) {
                SpmLogCator.error(TAG, e);
            }
        }
    }
}
