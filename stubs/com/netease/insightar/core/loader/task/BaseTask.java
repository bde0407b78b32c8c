// Stand-in for the InsightAR SDK's request to its AR service. The service is not reached here, so
// every task answers with an error.
package com.netease.insightar.core.loader.task;

import com.netease.insightar.base.http.listener.RequestListener;

public abstract class BaseTask {
    public static final int ERROR_UNAVAILABLE = -1;

    protected final long time;

    protected BaseTask(long time) {
        this.time = time;
    }

    public void execute(RequestListener listener) {
        listener.onError(this, ERROR_UNAVAILABLE, "ar service unavailable");
    }
}
