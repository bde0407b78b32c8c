/*
 * Declares a hook that wraps ClientCall creation, given the method, call options and the next
 * Channel to delegate to.
 */
package com.alipay.mobile.streamingrpc.io.grpc;

public interface ClientInterceptor {
    /**
     * Intercept {@link com.alipay.mobile.streamingrpc.io.grpc.ClientCall} creation by the {@code next} {@link com.alipay.mobile.streamingrpc.io.grpc.Channel}.
     */
    <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next);
}
