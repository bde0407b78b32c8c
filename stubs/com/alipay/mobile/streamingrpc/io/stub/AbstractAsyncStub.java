// Stand-in for the streaming-RPC SDK's async stub base: builds a stub through its factory.
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;

public abstract class AbstractAsyncStub<S extends AbstractAsyncStub<S>> extends AbstractStub<S> {
    protected AbstractAsyncStub(Channel channel, CallOptions callOptions) {
        super(channel, callOptions);
    }

    public static <T extends AbstractStub<T>> T newStub(StubFactory<T> factory, Channel channel) {
        return newStub(factory, channel, CallOptions.DEFAULT);
    }

    public static <T extends AbstractStub<T>> T newStub(StubFactory<T> factory, Channel channel, CallOptions callOptions) {
        // Options pass through unchanged; gRPC's newStub also tags them as an async stub.
        return factory.newStub(channel, callOptions);
    }
}
