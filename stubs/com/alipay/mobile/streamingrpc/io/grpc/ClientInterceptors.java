// Stand-in for the streaming-RPC SDK's interceptor chain: a channel whose calls pass through the interceptors,
// the last one given being the first to see a call.
package com.alipay.mobile.streamingrpc.io.grpc;

public final class ClientInterceptors {
    private ClientInterceptors() {
    }

    public static Channel intercept(Channel channel, ClientInterceptor... interceptors) {
        for (final ClientInterceptor interceptor : interceptors) {
            final Channel next = channel;
            channel = new Channel() {
                @Override
                public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
                    return interceptor.interceptCall(method, callOptions, next);
                }

                @Override
                public String authority() {
                    return next.authority();
                }
            };
        }
        return channel;
    }
}
