// Stand-in for the mPaaS transport's RPC helpers: a fresh id for each request.
package com.alipay.mobile.common.transport.rpc;

import java.util.concurrent.atomic.AtomicInteger;

public final class RpcCommUtils {
    private static final AtomicInteger IDS = new AtomicInteger();

    private RpcCommUtils() {
    }

    public static int generateRpcId() {
        return IDS.incrementAndGet();
    }
}
