/*
 * Maps a behaviour type string to the tracker subclass that commits it, and passes each one the
 * same builder.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.BaseTracker;
import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.ClickTracker;
import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.ExposeTracker;
import com.beldanex.fans.foundation.logger.track.spm.monitor.tracker.SlideTracker;

public class TrackerFactory {

    public static BaseTracker createTracker(String behavorType, Behavor.Builder behavorBuilder) {
        // Matching is exact and case-sensitive; a null type throws NullPointerException from the
        // string switch, so callers must pass a non-null value.
        switch (behavorType) {
            case "exposure":
                return new ExposeTracker(behavorBuilder);
            case "slided":
                return new SlideTracker(behavorBuilder);
            case "clicked":
                return new ClickTracker(behavorBuilder);
            default:
                // An unknown type returns null, and TrackerExecutor.commitTracker ignores a null
                // tracker.
                return null;
        }
    }
}
