// Stand-in for the streaming-RPC SDK's channel (a relocated gRPC Channel): makes calls to one target.
package com.alipay.mobile.streamingrpc.io.grpc;

public abstract class Channel {
    public abstract <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions);

    public abstract String authority();
}
