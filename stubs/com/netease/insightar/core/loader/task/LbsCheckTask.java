// Stand-in for the InsightAR SDK's task of the location check of an event (see BaseTask).
package com.netease.insightar.core.loader.task;

import com.netease.insightar.core.loader.model.request.LbsCheckRequest;
import com.netease.insightar.core.loader.model.request.RequestBuilder;

public class LbsCheckTask extends BaseTask {
    public LbsCheckTask(RequestBuilder request, LbsCheckRequest requestData, long time, boolean signed) {
        super(time);
    }
}
