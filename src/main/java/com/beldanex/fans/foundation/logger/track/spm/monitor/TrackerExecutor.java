/*
 * Sends trackers to one TrackerQueue, which is created and started as soon as the executor is
 * constructed, so commits happen off the caller's thread unless that queue runs them inline.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor;

import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.BaseTracker;

public class TrackerExecutor {

    private final int MAX_POOL_SIZE = 1;

    private TrackerQueue mTrackerQueue;

    public TrackerExecutor() {
        mTrackerQueue = new TrackerQueue(MAX_POOL_SIZE);
        mTrackerQueue.start();
    }

    public void commitTracker(BaseTracker tracker) {
        if (mTrackerQueue != null && tracker != null) {
            mTrackerQueue.add(tracker);
        }
    }

    public void stop() {
        if (mTrackerQueue != null) {
            mTrackerQueue.stop();
            // Once this is null, commitTracker drops every later tracker without any error.
            mTrackerQueue = null;
        }
    }
}
