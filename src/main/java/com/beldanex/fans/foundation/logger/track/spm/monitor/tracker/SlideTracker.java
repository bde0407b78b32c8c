/*
 * Records a slide by calling the builder's slide directly, without the checkAntEvent branch that
 * the click and exposure trackers use.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor.tracker;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.beldanex.fans.foundation.logger.track.spm.SpmUtils;

public class SlideTracker extends BaseTracker {

    public SlideTracker(Behavor.Builder behavorBuilder) {
        super(behavorBuilder);
    }

    @Override
    public void commit() {
        mBehavorBuilder.slide();
        SpmUtils.printBehaviour("SlideTracker", mBehavorBuilder, "slided");
    }
}
