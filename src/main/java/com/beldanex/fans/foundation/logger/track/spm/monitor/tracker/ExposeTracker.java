/*
 * Records an exposure: the built Behavor goes to SpmUtils.exposureEvent when checkAntEvent accepts
 * it, otherwise to the behaviour logger under the exposure event id, and is then printed.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor.tracker;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.beldanex.fans.foundation.logger.track.spm.SpmUtils;

public class ExposeTracker extends BaseTracker {

    public ExposeTracker(Behavor.Builder behavorBuilder) {
        super(behavorBuilder);
    }

    @Override
    public void commit() {
        Behavor behavor = mBehavorBuilder.build();
        if (SpmUtils.checkAntEvent(behavor)) {
            SpmUtils.exposureEvent(behavor);
        } else {
            // This fallback logs the same Behavor that was built for the check.
            LoggerFactory.getBehavorLogger().event("exposure", behavor);
        }
        SpmUtils.printBehaviour(TAG, mBehavorBuilder, "exposure");
    }
}
