/*
 * Logs a behaviour under an event id given by the caller instead of a fixed type, then prints it
 * under that id.
 */
package com.beldanex.fans.foundation.logger.track.spm.monitor.tracker;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.beldanex.fans.foundation.logger.track.spm.SpmUtils;

public class MergeTracker extends BaseTracker {

    private String behavorId;

    public MergeTracker(String behavorId, Behavor.Builder behavorBuilder) {
        super(behavorBuilder);
        this.behavorId = behavorId;
    }

    @Override
    public void commit() {
        // A null or empty id, or a null builder, makes commit do nothing: no event is logged and
        // nothing is printed.
        if (!TextUtils.isEmpty(behavorId) && mBehavorBuilder != null) {
            LoggerFactory.getBehavorLogger().event(behavorId, mBehavorBuilder.build());
            SpmUtils.printBehaviour(TAG, mBehavorBuilder, behavorId);
        }
    }

    public String getBehavorId() {
        return behavorId;
    }
}
