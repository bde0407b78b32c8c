// Stand-in for the streaming-RPC SDK's long-link channel (Bifrost). Calls pass the SDK's header interceptor
// (MetadataUtils: call annotations, app and device ids) and, unless turned off, its log interceptor. The long-link
// server is not rebuilt: each call started closes, on another thread after a short link attempt, with UNAVAILABLE,
// as a call whose link cannot be opened does.
package com.alipay.mobile.streamingrpc.io.bifrost;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;
import com.alipay.mobile.streamingrpc.io.grpc.ClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.ClientInterceptors;
import com.alipay.mobile.streamingrpc.io.grpc.ManagedChannel;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.io.grpc.Status;
import com.alipay.mobile.streamingrpc.io.stub.MetadataUtils;

public final class BifrostChannelBuilder {
    private final String target;
    private boolean logInterceptor = true;

    private BifrostChannelBuilder(String target) {
        this.target = target;
    }

    public static BifrostChannelBuilder forTarget(String target) {
        return new BifrostChannelBuilder(target);
    }

    public BifrostChannelBuilder disableLogInterceptor() {
        logInterceptor = false;
        return this;
    }

    public ManagedChannel build() {
        LongLinkChannel link = new LongLinkChannel(target);
        link.calls = logInterceptor
                ? ClientInterceptors.intercept(link.raw, MetadataUtils.newLogInterceptor(), MetadataUtils.newAttachHeadersInterceptor(null))
                : ClientInterceptors.intercept(link.raw, MetadataUtils.newAttachHeadersInterceptor(null));
        return link;
    }

    /** How long an attempt to open the link takes before it fails. */
    private static final long LINK_ATTEMPT_MS = 50;

    private static final class LongLinkChannel extends ManagedChannel {
        private final String target;
        private volatile boolean shutdown;
        Channel calls;

        /** The link's own calls, under the interceptors. */
        final Channel raw = new Channel() {
            @Override
            public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
                return new UnavailableCall<>(method.getFullMethodName());
            }

            @Override
            public String authority() {
                return target;
            }
        };

        LongLinkChannel(String target) {
            this.target = target;
        }

        private final class UnavailableCall<ReqT, RespT> extends ClientCall<ReqT, RespT> {
            private final String name;

            UnavailableCall(String name) {
                this.name = name;
            }

            @Override
            public void start(final Listener<RespT> listener, Metadata headers) {
                final Status status = Status.UNAVAILABLE.withDescription(
                        (shutdown ? "channel shut down: " : "long link unavailable: ") + target);
                new Thread(() -> {
                    try {
                        Thread.sleep(LINK_ATTEMPT_MS);
                        listener.onClose(status, new Metadata());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (RuntimeException e) {
                        // as the call executor does: a listener's failure is logged, not thrown on
                        LogCatUtil.warn("BifrostChannel", "listener failed on close", e);
                    }
                }, "bifrost-" + name).start();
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
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
            return calls.newCall(method, callOptions);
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
