// Stand-in for the streaming-RPC SDK's stub base (a relocated gRPC AbstractStub): a channel and call options,
// with copies that change the options.
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;
import com.alipay.mobile.streamingrpc.io.grpc.ClientInterceptor;
import com.alipay.mobile.streamingrpc.io.grpc.ClientInterceptors;

public abstract class AbstractStub<S extends AbstractStub<S>> {
    public interface StubFactory<T extends AbstractStub<T>> {
        T newStub(Channel channel, CallOptions callOptions);
    }

    private final Channel channel;
    private final CallOptions callOptions;

    protected AbstractStub(Channel channel, CallOptions callOptions) {
        this.channel = channel;
        this.callOptions = callOptions;
    }

    protected abstract S build(Channel channel, CallOptions callOptions);

    public final Channel getChannel() { return channel; }

    public final CallOptions getCallOptions() { return callOptions; }

    public final S withInterceptors(ClientInterceptor... interceptors) {
        return build(ClientInterceptors.intercept(channel, interceptors), callOptions);
    }

    public final S withCompression(String compressorName) {
        return build(channel, callOptions.withCompression(compressorName));
    }
}
