// Stand-in for the streaming-RPC SDK's shared keys: the call option carrying a call's annotations.
package com.alipay.mobile.streamingrpc.io.internal;

import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;

import java.util.Map;

public final class GrpcUtil {
    public static final CallOptions.Key<Map<String, String>> BIF_ANNOTATION_KEY =
            CallOptions.Key.createWithDefault("bif-annotation", null);

    private GrpcUtil() {
    }
}
