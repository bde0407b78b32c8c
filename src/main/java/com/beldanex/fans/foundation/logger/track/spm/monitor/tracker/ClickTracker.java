/*
 * Records a click through SpmUtils.clickEvent on the built Behavor or through the builder's own
 * click, then prints it.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor.tracker;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.beldanex.fans.foundation.logger.track.spm.SpmUtils;

public class ClickTracker extends BaseTracker {

    public ClickTracker(Behavor.Builder behavorBuilder) {
        super(behavorBuilder);
    }

    @Override
    public void commit() {
        Behavor behavor = mBehavorBuilder.build();
        // The Behavor is built before this check, even when the builder path is taken.
        if (SpmUtils.checkAntEvent(behavor)) {
            SpmUtils.clickEvent(behavor);
        } else {
            mBehavorBuilder.click();
        }
        SpmUtils.printBehaviour(TAG, mBehavorBuilder, "clicked");
    }
}
