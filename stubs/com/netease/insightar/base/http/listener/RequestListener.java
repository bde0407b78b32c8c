// Stand-in for the InsightAR SDK's answer listener of a service task.
package com.netease.insightar.base.http.listener;

import com.netease.insightar.core.loader.task.BaseTask;

public interface RequestListener {
    void onSuccess(BaseTask task, Object result);

    void onError(BaseTask task, int errCode, String errMsg);
}
