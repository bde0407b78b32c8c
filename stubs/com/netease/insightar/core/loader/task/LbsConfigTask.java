// Stand-in for the InsightAR SDK's task of the location settings request (see BaseTask).
package com.netease.insightar.core.loader.task;

import com.netease.insightar.core.loader.model.request.LbsConfigRequest;
import com.netease.insightar.core.loader.model.request.RequestBuilder;

public class LbsConfigTask extends BaseTask {
    public LbsConfigTask(RequestBuilder request, LbsConfigRequest requestData, long time, boolean signed) {
        super(time);
    }
}
