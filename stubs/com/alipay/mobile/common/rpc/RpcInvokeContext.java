// Stand-in for the mPaaS RPC invoke context: one per proxy, with the gateway URL, the timeout and
// the extra request headers its calls carry.
package com.alipay.mobile.common.rpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RpcInvokeContext {
    private final Map<String, String> requestHeaders = new ConcurrentHashMap<>();
    private volatile String gwUrl;
    private volatile long timeout = 30_000L;

    public RpcInvokeContext(String gwUrl) {
        this.gwUrl = gwUrl;
    }

    public String getGwUrl() { return gwUrl; }

    public void setGwUrl(String gwUrl) { this.gwUrl = gwUrl; }

    public long getTimeout() { return timeout; }

    /** Milliseconds for the whole call. */
    public void setTimeout(long timeout) { this.timeout = timeout; }

    public void addRequestHeader(String name, String value) {
        if (name != null && value != null) {
            requestHeaders.put(name, value);
        }
    }

    public void removeRequestHeaders(String name) {
        requestHeaders.remove(name);
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }
}
