// Stand-in for the connection to the mPaaS dynamic-release request service. That service (the
// release server's client) is not rebuilt: there is no service to bind, so require gives null.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.content.Context;

public class RequestServiceConnection {

    public static RequestServiceConnection require(Context context) {
        return null;
    }

    public IDynamicReleaseRequester getDynamicRequestProcessor() {
        return null;
    }

    public void release() {
    }
}
