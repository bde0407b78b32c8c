// Stand-in for the streaming-RPC SDK's channel with a life cycle (a relocated gRPC ManagedChannel).
package com.alipay.mobile.streamingrpc.io.grpc;

public abstract class ManagedChannel extends Channel {
    public abstract ManagedChannel shutdown();

    public abstract boolean isShutdown();
}
