// Stand-in for the InsightAR SDK's task of the event info request (see BaseTask).
package com.netease.insightar.core.loader.task;

import com.netease.insightar.core.loader.model.request.EventInfoRequest;
import com.netease.insightar.core.loader.model.request.RequestBuilder;

public class EventInfoTask extends BaseTask {
    public EventInfoTask(RequestBuilder request, EventInfoRequest requestData, long time, boolean signed) {
        super(time);
    }
}
