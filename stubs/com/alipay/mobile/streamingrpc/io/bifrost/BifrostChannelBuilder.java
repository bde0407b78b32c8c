// Stand-in for the streaming-RPC SDK's long-link channel (Bifrost). The long-link server is not rebuilt: each
// call started on the channel closes, on another thread, with UNAVAILABLE, as a call whose link cannot be
// opened does; a shut-down channel closes its calls the same way.
package com.alipay.mobile.streamingrpc.io.bifrost;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.ClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.ManagedChannel;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.io.grpc.Status;

public final class BifrostChannelBuilder {
    private final String target;

    private BifrostChannelBuilder(String target) {
        this.target = target;
    }

    public static BifrostChannelBuilder forTarget(String target) {
        return new BifrostChannelBuilder(target);
    }

    /** No call log is kept here, so there is nothing to turn off. */
    public BifrostChannelBuilder disableLogInterceptor() {
        return this;
    }

    public ManagedChannel build() {
        return new LongLinkChannel(target);
    }

    private static final class LongLinkChannel extends ManagedChannel {
        private final String target;
        private volatile boolean shutdown;

        LongLinkChannel(String target) {
            this.target = target;
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
            return new ClientCall<ReqT, RespT>() {
                @Override
                public void start(final Listener<RespT> listener, Metadata headers) {
                    final Status status = Status.UNAVAILABLE.withDescription(
                            (shutdown ? "channel shut down: " : "long link unavailable: ") + target);
                    new Thread(() -> {
                        try {
                            listener.onClose(status, new Metadata());
                        } catch (RuntimeException e) {
                            // as the call executor does: a listener's failure is logged, not thrown on
                            LogCatUtil.warn("BifrostChannel", "listener failed on close", e);
                        }
                    }, "bifrost-" + method.getFullMethodName()).start();
                }

                @Override
                public void request(int numMessages) {
                }

                @Override
                public void cancel(String message, Throwable cause) {
                }

                @Override
                public void halfClose() {
                }

                @Override
                public void sendMessage(ReqT message) {
                }
            };
        }

        @Override
        public String authority() {
            return target;
        }

        @Override
        public ManagedChannel shutdown() {
            shutdown = true;
            return this;
        }

        @Override
        public boolean isShutdown() {
            return shutdown;
        }
    }
}
