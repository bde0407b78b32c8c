// Stand-in for the InsightAR SDK's answer listener of a service request.
package com.netease.insightar.base.net.callback;

import com.netease.insightar.core.data.request.RequestHandle;

public interface RequestListener {
    void onRequestSuccess(RequestHandle handle, Object entity);

    void onRequestFailed(RequestHandle handle, int statusCode, String msg);
}
